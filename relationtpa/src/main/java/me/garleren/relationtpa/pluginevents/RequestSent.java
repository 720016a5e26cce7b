/*
 * A Bukkit event describing a teleport request that has just been sent, carrying the two players,
 * the request type and a snapshot of their faction details and related config values. Every value
 * is computed once in the constructor, so listeners read values as they were when the event was
 * built. The static HandlerList, together with getHandlerList, follows the pattern Bukkit's event
 * system uses to find listeners.
 */
package me.garleren.relationtpa.pluginevents;

import me.garleren.relationtpa.FacEnabled;
import me.garleren.relationtpa.TPType;
import me.garleren.relationtpa.handle.FactionsMetaHandler;
import me.garleren.relationtpa.handle.PlayerMetaHandler;
import me.garleren.relationtpa.handle.StorageHandler;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class RequestSent extends Event {

    /**
     * Shared by every instance; getHandlers and getHandlerList return this same list, which Bukkit
     * needs to deliver the event.
     */
    private static final HandlerList handlers = new HandlerList();

    private final FactionsMetaHandler fMeta = new FactionsMetaHandler();
    private final PlayerMetaHandler pMeta = new PlayerMetaHandler();
    private final StorageHandler storage = StorageHandler.getInstance;
    private final FacEnabled facEnabled = new FacEnabled();
    private final Player sender;
    private final Player receiver;
    private final TPType type;
    private final String senderChatTag;
    private final String senderFactionName;
    private final String receiverChatTag;
    private final String receiverFactionName;
    private final boolean showDisplayname;
    private final boolean factionsEnabled;
    private final String factionRelationColor;
    private final Integer expiresIn;

    /**
     * The relation colour is worked out from sender to receiver in that order, while the rank tag
     * and faction name are read for each player separately.
     */
    public RequestSent(Player sender, Player receiver, TPType type) {
        this.sender = sender;
        this.receiver = receiver;
        this.type = type;
        this.senderChatTag = pMeta.getFactionRankTag(sender);
        this.receiverChatTag = pMeta.getFactionRankTag(receiver);
        this.senderFactionName = pMeta.getFactionName(sender);
        this.receiverFactionName = pMeta.getFactionName(receiver);
        this.showDisplayname = storage.getConfigEntryBool("player_placeholder_shows_display_name");
        this.factionsEnabled = facEnabled.isEnabled();
        this.factionRelationColor = fMeta.getRelationColor(fMeta.getPlayerToPlayerRelation(sender, receiver));
        // The same expires_in setting that TeleportationHandler multiplies by 20 to get ticks, so
        // it is the request lifetime in seconds.
        this.expiresIn = storage.getConfigEntryInt("expires_in");
    }

    public Player getSender() {
        return sender;
    }

    public Player getReceiver() {
        return receiver;
    }

    public TPType getType() {
        return type;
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

    public Integer getExpiresIn() {
        return expiresIn;
    }

    /**
     * Adds nothing to Event's default name, which is the simple class name.
     */
    @Override
    public @NotNull String getEventName() {
        return super.getEventName();
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
