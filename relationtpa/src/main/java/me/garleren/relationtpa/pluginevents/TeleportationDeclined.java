/*
 * Bukkit event describing a declined teleport request, built with both players and a snapshot of
 * their faction data taken at construction. The constructor asks the player and faction metadata
 * helpers for rank tags, faction names and the sender-to-receiver relation colour, and reads one
 * config flag and whether factions are enabled. Listeners only read these stored values through
 * getters. Listeners are registered and dispatched through the one static handler list shared by
 * every instance.
 */
package me.garleren.relationtpa.pluginevents;

import me.garleren.relationtpa.FacEnabled;
import me.garleren.relationtpa.handle.FactionsMetaHandler;
import me.garleren.relationtpa.handle.PlayerMetaHandler;
import me.garleren.relationtpa.handle.StorageHandler;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/*
    Event fired when a player declines a teleportation request from another player
 */
public class TeleportationDeclined extends Event {

    /**
     * Static, so all instances share one list, which Bukkit finds through getHandlerList when
     * listeners register.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Player sender;
    private final Player receiver;

    private final String senderChatTag, receiverChatTag;
    private final String senderFactionName, receiverFactionName;
    private final boolean showDisplayname;

    private final boolean factionsEnabled;
    private final String factionRelationColor;

    /**
     * Field initialisers run before the constructor body, so these helpers already exist when the
     * constructor uses them.
     */
    private final FactionsMetaHandler fMeta = new FactionsMetaHandler();
    private final PlayerMetaHandler pMeta = new PlayerMetaHandler();
    private final StorageHandler storage = StorageHandler.getInstance;
    private final FacEnabled facEnabled = new FacEnabled();

    public TeleportationDeclined(Player sender, Player receiver) {
        this.sender = sender;
        this.receiver = receiver;

        // Captured once here, so a rank or faction change after the event is built does not show
        // up in the getters.
        this.senderChatTag = this.pMeta.getFactionRankTag(sender);
        this.receiverChatTag = this.pMeta.getFactionRankTag(receiver);

        this.senderFactionName = this.pMeta.getFactionName(sender);
        this.receiverFactionName = this.pMeta.getFactionName(receiver);

        // The config entry is read again for each new event, so a reloaded setting applies to
        // later events.
        this.showDisplayname = this.storage.getConfigEntryBool("player_placeholder_shows_display_name");

        this.factionsEnabled = this.facEnabled.isEnabled();
        // The relation is looked up from sender to receiver and coloured, even when
        // factionsEnabled turns out false.
        this.factionRelationColor = this.fMeta.getRelationColor((this.fMeta.getPlayerToPlayerRelation(sender, receiver)));
    }

    public Player getSender() {
        return sender;
    }

    public Player getReceiver() {
        return receiver;
    }

    public boolean isFactionsEnabled() {
        return factionsEnabled;
    }

    public String getSenderChatTag() {
        return senderChatTag;
    }

    public String getSenderFactionName() {
        return senderFactionName;
    }

    public String getReceiverChatTag() {
        return receiverChatTag;
    }

    public String getReceiverFactionName() {
        return receiverFactionName;
    }

    public boolean isShowDisplayname() {
        return showDisplayname;
    }

    public String getFactionRelationColor() {
        return factionRelationColor;
    }

    @Override
    public @NotNull String getEventName() {
        return super.getEventName();
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit's static lookup, returning the same shared list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
