/*
 * Builds and sends the chat messages for each stage of a teleport request between two players: the
 * request itself, its acceptance, its decline, and a refusal because of the players' faction
 * relation. Every message follows one pattern. A template is read from storage by key. The
 * placeholders {fc}, {rs}, {faction} and {player} are filled from the sender-to-receiver faction
 * relation and from the other player's rank tag, faction name and name. Then '&' colour codes are
 * translated. The boolean from config key player_placeholder_shows_display_name is passed to the
 * name lookup on every send, so its current value is used each time. The receiver of a request
 * also gets two clickable lines that run the accept and decline commands for the sender.
 */
package me.garleren.relationtpa.handle;

import me.garleren.relationtpa.FacEnabled;
import me.garleren.relationtpa.TPType;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Keeps no per-request state: each call rebuilds every string from storage, so one instance can
 * serve any number of requests in any order.
 */
public class MessagesHandler {
	/**
	 * Storage and log come from static getInstance fields, so every MessagesHandler shares the
	 * same two objects.
	 */
	private final StorageHandler storage = StorageHandler.getInstance;
	/**
	 * Unlike storage and log, each MessagesHandler creates its own faction and player lookup
	 * helpers.
	 */
	private final FactionsMetaHandler factionsMeta = new FactionsMetaHandler();
	private final PlayerMetaHandler playerMeta = new PlayerMetaHandler();
	private final LogHandler log = LogHandler.getInstance;
	private final FacEnabled facEnabled = new FacEnabled();

	/**
	 * TP REQUEST MSG
	 */

	public void sendTPRequestMessages(Player sender, Player receiver, TPType type) {
		// The sender's confirmation goes out first, then the receiver's prompt with its clickable
		// lines.
		sendRequestMessageOne(sender, receiver, type);
		sendRequestMessageTwo(sender, receiver, type);
	}

	/**
	 * Sends the sender one line about the receiver: rank tag, faction and name come from the
	 * receiver, and {fc} is the colour for the sender-to-receiver relation. TPA uses the
	 * tpa_request template and TPAHERE uses tpahere_request; the replacements are otherwise
	 * identical. Placeholders are substituted before the '&' codes are translated, so any '&'
	 * codes inside inserted names are translated as well.
	 */
	private void sendRequestMessageOne(Player sender, Player receiver, TPType type) {
		// Check what type of request got send
		if (type.equals(TPType.TPA)) {
			// Send normal tpa request message
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("tpa_request")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(receiver))
							.replace("{faction}", playerMeta.getFactionName(receiver))
							.replace("{player}", playerMeta.getReceiverName(receiver, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
		} else if (type.equals(TPType.TPAHERE)) {
			// Send tphere request message
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("tpahere_request")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(receiver))
							.replace("{faction}", playerMeta.getFactionName(receiver))
							.replace("{player}", playerMeta.getReceiverName(receiver, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
		} else {
			// Any other type value sends nothing and only logs a warning. A null type never
			// reaches this line, because type.equals throws a NullPointerException first.
			log.warn("Something went to fuck <TeleporationHandler>");
		}
	}

	/**
	 * Sends the receiver four messages about the sender, in this order: the request text, a line
	 * ending in the clickable accept part, a line ending in the clickable decline part, and the
	 * expiry line. The two branches differ only in the first template key: player_request for TPA
	 * and playerhere_request for TPAHERE.
	 */
	private void sendRequestMessageTwo(Player sender, Player receiver, TPType type) {
		// Check what type of request got send
		if (type.equals(TPType.TPA)) {
			// cht and cht2 are built from the same use_accept_deny template. They become different
			// lines only because allow is appended to cht and deny to cht2 further down.
			TextComponent cht = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("use_accept_deny")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
			// Component text is colour-translated with the BungeeCord ChatColor and plain strings
			// with the Bukkit one; both turn '&' codes into section-sign codes.
			TextComponent cht2 = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("use_accept_deny")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
			// The visible accept text always passes false for the name choice instead of the
			// config flag, while its hover text uses the flag.
			TextComponent allow = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("tpaccept_comp")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, false))));
			// The hover text is its own component array built with ComponentBuilder, and its
			// placeholders are filled the same way as the visible text.
			allow.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
					new ComponentBuilder(
							net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
									storage.getMessagesEntry("accept_hover")
											.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
											.replace("{rs}", playerMeta.getFactionRankTag(sender))
											.replace("{faction}", playerMeta.getFactionName(sender))
											.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name"))))).create()));
			// Clicking makes the receiver's client run /tpaccept followed by the sender's getName
			// value, so the argument stays the account name whatever the display-name setting is.
			allow.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept " + sender.getName()));
			// The decline component uses the same placeholder set and the same fixed false name
			// choice as the accept component.
			TextComponent deny = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("tpdecline_comp")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, false))));
			deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
					new ComponentBuilder(
							net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
									storage.getMessagesEntry("decline_hover")
											.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
											.replace("{rs}", playerMeta.getFactionRankTag(sender))
											.replace("{faction}", playerMeta.getFactionName(sender))
											.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name"))))).create()));
			// As with accept, clicking runs /tpdecline with the sender's account name.
			deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdecline " + sender.getName()));
			// addExtra attaches the clickable component after the prompt text, so the prompt and
			// its button arrive as one chat line.
			cht.addExtra(allow);
			cht2.addExtra(deny);
			// The {s} placeholder is filled from the Integer's toString(), so an expires_in of 30
			// shows as "30".
			receiver.sendMessage(ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("player_request")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))
							.replace("{s}", storage.getConfigEntryInt("expires_in").toString())));
			// Components go through spigot().sendMessage, because the plain sendMessage takes only
			// strings and would drop the click and hover events.
			receiver.spigot().sendMessage(cht);
			// Sent right after the accept line, so the decline button always appears below the
			// accept button.
			receiver.spigot().sendMessage(cht2);
			// The expiry line reuses expires_in for {s}, so the request line and the expiry line
			// always show the same number.
			receiver.sendMessage(ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("will_expire_in")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))
							.replace("{s}", storage.getConfigEntryInt("expires_in").toString())));
		} else if (type.equals(TPType.TPAHERE)){
			// Built exactly like the TPA path above. The accept and decline commands are identical
			// for both types, so the clicked command text alone does not carry the request type.
			TextComponent cht = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("use_accept_deny")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
			TextComponent cht2 = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("use_accept_deny")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
			// As in the TPA path, the visible button text passes false for the name choice, while
			// the hover below uses the config flag.
			TextComponent allow = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("tpaccept_comp")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, false))));
			allow.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
					new ComponentBuilder(
							net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
									storage.getMessagesEntry("accept_hover")
											.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
											.replace("{rs}", playerMeta.getFactionRankTag(sender))
											.replace("{faction}", playerMeta.getFactionName(sender))
											.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name"))))).create()));
			// Same /tpaccept command as for TPA, again with the sender's account name.
			allow.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept " + sender.getName()));
			TextComponent deny = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("tpdecline_comp")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, false))));
			deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
					new ComponentBuilder(
							net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&',
									storage.getMessagesEntry("decline_hover")
											.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
											.replace("{rs}", playerMeta.getFactionRankTag(sender))
											.replace("{faction}", playerMeta.getFactionName(sender))
											.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name"))))).create()));
			// Same /tpdecline command as for TPA.
			deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdecline " + sender.getName()));
			cht.addExtra(allow);
			cht2.addExtra(deny);
			// {s} here is also the expires_in Integer, so 30 prints as "30".
			receiver.sendMessage(ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("playerhere_request")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))
							.replace("{s}", storage.getConfigEntryInt("expires_in").toString())));
			// Same send order as TPA: request text, accept line, decline line, expiry line.
			receiver.spigot().sendMessage(cht);
			receiver.spigot().sendMessage(cht2);
			receiver.sendMessage(ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("will_expire_in")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))
							.replace("{s}", storage.getConfigEntryInt("expires_in").toString())));
		} else {
			// For such a type sendRequestMessageOne has already logged a warning too, so one bad
			// call logs twice and neither player gets a message.
			log.warn("Something went to fuck <MessagesHandler>");
		}
	}

	/**
	 * TP ACCEPT MSG
	 */

	public void sendTPAcceptedMessage(Player sender, Player receiver, TPType type) {
		// Check what type was accepted
		if (type.equals(TPType.TPA)) {
			// send tpa accepted messages
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("target_accepted")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(receiver))
							.replace("{faction}", playerMeta.getFactionName(receiver))
							.replace("{player}", playerMeta.getReceiverName(receiver, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
			// The receiver's confirmation names the sender, mirroring the sender's line above,
			// which names the receiver. {fc} uses the sender-to-receiver relation in both.
			receiver.sendMessage(ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("you_accepted")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
			// Only the TPA branch sends this teleporting line. Its {s} is the raw
			// teleport_countdown config string, inserted without conversion, whereas expires_in is
			// read as an Integer and turned into text with toString.
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("teleporting")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(receiver))
							.replace("{faction}", playerMeta.getFactionName(receiver))
							.replace("{player}", playerMeta.getReceiverName(receiver, storage.getConfigEntryBool("player_placeholder_shows_display_name")))
							.replace("{s}", storage.getConfigEntry("teleport_countdown"))));
		} else if (type.equals(TPType.TPAHERE)) {
			// Send tphere accepted messages
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("target_accepted")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(receiver))
							.replace("{faction}", playerMeta.getFactionName(receiver))
							.replace("{player}", playerMeta.getReceiverName(receiver, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
			// TPAHERE sends the same two accept lines as TPA but no countdown line.
			receiver.sendMessage(ChatColor.translateAlternateColorCodes('&',
					storage.getMessagesEntry("you_accepted")
							.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
							.replace("{rs}", playerMeta.getFactionRankTag(sender))
							.replace("{faction}", playerMeta.getFactionName(sender))
							.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
		} else {
			// For any other type, neither player gets an accept message; only a warning is logged.
			log.warn("Something went to fuck <MessagesHandler>");
		}
	}

	/**
	 * TP DECLINE MSG
	 */

	public void sendTPDeclinedMessage(Player sender, Player receiver) {
		// send tpa decline message
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
				storage.getMessagesEntry("target_declined")
						.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
						.replace("{rs}", playerMeta.getFactionRankTag(receiver))
						.replace("{faction}", playerMeta.getFactionName(receiver))
						.replace("{player}", playerMeta.getReceiverName(receiver, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
		// Decline takes no type, so TPA and TPAHERE declines produce the same two messages:
		// target_declined to the sender about the receiver, and you_declined to the receiver about
		// the sender.
		receiver.sendMessage(ChatColor.translateAlternateColorCodes('&',
				storage.getMessagesEntry("you_declined")
						.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
						.replace("{rs}", playerMeta.getFactionRankTag(sender))
						.replace("{faction}", playerMeta.getFactionName(sender))
						.replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
	}

	/**
	 * TP NOT ALLOWED MSG
	 */

	public void sendTPNotAllowedMessage(Player sender, Player receiver, TPType type) {
		// Only the sender is told. Besides the usual receiver-based placeholders, {rel} is filled
		// with the relation's nicename. The relation is looked up twice, once for the colour and
		// once for the name.
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
				storage.getMessagesEntry("blocked_relation")
						.replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
						.replace("{rs}", playerMeta.getFactionRankTag(receiver))
						.replace("{faction}", playerMeta.getFactionName(receiver))
						.replace("{player}", playerMeta.getReceiverName(receiver, storage.getConfigEntryBool("player_placeholder_shows_display_name")))
						.replace("{rel}", factionsMeta.getPlayerToPlayerRelation(sender, receiver).nicename)));
	}
}
