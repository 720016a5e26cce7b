/*
 * Sends a player a chat menu with one clickable line per relation type, showing whether that
 * relation is currently allowed according to PlayerRelationCache. For each type it picks a color
 * code and status text, fills the rel_component message template, adds a hover hint, and adds a
 * click that runs /tprservicehandler with the player's UUID, the relation name and the opposite of
 * the current value, so a click toggles the setting. The allowed and not-allowed texts are read
 * from config once, when the handler is constructed.
 */
package me.garleren.relationtpa.handle;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class RelationPrefsHandler {
    // Storage instance variable
    private final StorageHandler storage = StorageHandler.getInstance;
    // Allowed and Not Allowed components
    private final String allowed = storage.getConfigEntry("allowed_comp");
    /**
     * Both status texts are read only at construction, so a later change to allowed_comp or
     * not_allowed_comp reaches the menu only through a new instance.
     */
    private final String notAllowed = storage.getConfigEntry("not_allowed_comp");
    // Cache instance variable
    private final PlayerRelationCache cache = PlayerRelationCache.getInstance;

    // Send the menu to the player
    public void sendMessages(Player player) {
        // Member
        // Check status of relation
        boolean memberState = cache.getAllowsMembers(player.getUniqueId());
        // Reverse status of relation
        Boolean reverseMemberState = !memberState;
        // Color for chat and what the status is
        String memberStatusColor;
        // The color is a legacy code that translateAlternateColorCodes turns into a chat color: &a
        // for allowed, &c for not allowed.
        String memberStatus;
        // If true
        if (memberState) {
            memberStatusColor = "&a";
            memberStatus = allowed;
        } else {
            // If false
            memberStatusColor = "&c";
            memberStatus = notAllowed;
        }
        // Create the chat components
        TextComponent member = new TextComponent(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("rel_component").replace("{relcolor}", storage.getConfigEntry("rel_color_member")).replace("{rel}", "Member").replace("{statuscolor}", memberStatusColor).replace("{status}", memberStatus)));
        // Hover event
        member.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("click_to_change"))).create()));
        // Click event
        member.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, String.format("/tprservicehandler %s member %s", player.getUniqueId().toString(), reverseMemberState.toString())));

        // Ally
        boolean allyState = cache.getAllowsAllies(player.getUniqueId());
        // The inverted value is what the click sends; for example, if allies are allowed (true),
        // clicking sends false.
        Boolean reverseAllyState = !allyState;
        String allyStatusColor;
        String allyStatus;
        if (allyState) {
            allyStatusColor = "&a";
            allyStatus = allowed;
        } else {
            allyStatusColor = "&c";
            allyStatus = notAllowed;
        }
        // The placeholders are replaced one after another, {relcolor}, {rel}, {statuscolor}, then
        // {status}, so a config value inserted earlier that contains a later placeholder is
        // replaced as well.
        TextComponent ally = new TextComponent(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("rel_component").replace("{relcolor}", storage.getConfigEntry("rel_color_ally")).replace("{rel}", "Ally").replace("{statuscolor}", allyStatusColor).replace("{status}", allyStatus)));
        ally.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("click_to_change"))).create()));
        // With allies allowed, the click runs "/tprservicehandler <uuid> ally false", giving the
        // handler the player, the relation name in lower case and the new value.
        ally.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, String.format("/tprservicehandler %s ally %s", player.getUniqueId().toString(), reverseAllyState.toString())));

        // Truce
        boolean truceState = cache.getAllowsTruces(player.getUniqueId());
        Boolean reverseTruceState = !truceState;
        String truceStatusColor;
        String truceStatus;
        if (truceState) {
            truceStatusColor = "&a";
            truceStatus = allowed;
        } else {
            truceStatusColor = "&c";
            truceStatus = notAllowed;
        }
        // Truce follows the same steps as member and ally, with rel_color_truce as its color and
        // "Truce" as its label.
        TextComponent truce = new TextComponent(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("rel_component").replace("{relcolor}", storage.getConfigEntry("rel_color_truce")).replace("{rel}", "Truce").replace("{statuscolor}", truceStatusColor).replace("{status}", truceStatus)));
        truce.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("click_to_change"))).create()));
        truce.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, String.format("/tprservicehandler %s truce %s", player.getUniqueId().toString(), reverseTruceState.toString())));

        // Enemy
        boolean enemyState = cache.getAllowsEnemies(player.getUniqueId());
        Boolean reverseEnemyState = !enemyState;
        String enemyStatusColor;
        String enemyStatus;
        if (enemyState) {
            enemyStatusColor = "&a";
            enemyStatus = allowed;
        } else {
            enemyStatusColor = "&c";
            enemyStatus = notAllowed;
        }
        // Enemy uses rel_color_enemy and the label "Enemy"; the status text is the same allowed or
        // not-allowed string as the other rows.
        TextComponent enemy = new TextComponent(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("rel_component").replace("{relcolor}", storage.getConfigEntry("rel_color_enemy")).replace("{rel}", "Enemy").replace("{statuscolor}", enemyStatusColor).replace("{status}", enemyStatus)));
        enemy.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("click_to_change"))).create()));
        enemy.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, String.format("/tprservicehandler %s enemy %s", player.getUniqueId().toString(), reverseEnemyState.toString())));

        // Neutral
        boolean neutralState = cache.getAllowsNeutrals(player.getUniqueId());
        Boolean reverseNeutralState = !neutralState;
        String neutralStatusColor;
        String neutralStatus;
        if (neutralState) {
            neutralStatusColor = "&a";
            neutralStatus = allowed;
        } else {
            neutralStatusColor = "&c";
            neutralStatus = notAllowed;
        }
        // Neutral is the last row and is built the same way from rel_color_neutral.
        TextComponent neutral = new TextComponent(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("rel_component").replace("{relcolor}", storage.getConfigEntry("rel_color_neutral")).replace("{rel}", "Neutral").replace("{statuscolor}", neutralStatusColor).replace("{status}", neutralStatus)));
        neutral.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("click_to_change"))).create()));
        neutral.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, String.format("/tprservicehandler %s neutral %s", player.getUniqueId().toString(), reverseNeutralState.toString())));

        // Send all the messages
        player.sendMessage(org.bukkit.ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("rel_menu_title")));
        // The components go through spigot() because the plain sendMessage call used for the title
        // takes only a String and cannot carry hover or click events; the send order sets the menu
        // order.
        player.spigot().sendMessage(member);
        player.spigot().sendMessage(ally);
        player.spigot().sendMessage(truce);
        player.spigot().sendMessage(enemy);
        player.spigot().sendMessage(neutral);
    }
}
