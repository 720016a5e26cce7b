/*
 * Describes a countdown that stopped because the waiting player moved; the handler's cancelDueMove
 * fires it after cancelling the task and clearing the countdown entries. The constructor stores
 * both players and the type. It then resolves rank tags, faction names, the display-name setting,
 * whether factions are enabled and the relation color through helper objects held in fields.
 * Listeners read the results through getters, and nothing changes after construction.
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

/**
 * A snapshot of a countdown stopped by movement, with all values read once in the constructor.
 */
public class TeleportationCanceledByMovement extends Event {

    /**
     * One list is shared by every instance, and both getHandlers and getHandlerList return it, as
     * Bukkit requires of custom events.
     */
    private static final HandlerList handlers = new HandlerList();

    /**
     * Field initializers run before the constructor body, so these helpers exist by the time the
     * constructor reads from them.
     */
    private final FactionsMetaHandler fMeta = new FactionsMetaHandler();
    private final PlayerMetaHandler pMeta = new PlayerMetaHandler();
    private final StorageHandler storage = StorageHandler.getInstance;
    private final FacEnabled facEnabled = new FacEnabled();
    private final Player sender;
    private final Player receiver;
    private final String senderChatTag;
    private final String senderFactionName;
    private final String receiverChatTag;
    private final String receiverFactionName;
    private final boolean showDisplayname;
    private final boolean factionsEnabled;
    private final String factionRelationColor;
    /**
     * Assigned last in the constructor, but no earlier step reads it, so the order does not
     * matter.
     */
    private final TPType type;

    /**
     * The sender is the player who sent the request, as in the other events; for TPAHERE the
     * receiver is the one who moved.
     */
    public TeleportationCanceledByMovement(Player sender, Player receiver, TPType type) {
        this.sender = sender;
        this.receiver = receiver;
        this.senderChatTag = pMeta.getFactionRankTag(sender);
        this.receiverChatTag = pMeta.getFactionRankTag(receiver);
        this.senderFactionName = pMeta.getFactionName(sender);
        this.receiverFactionName = pMeta.getFactionName(receiver);
        // Read from config at construction, so reloading config afterwards does not change what
        // listeners see.
        this.showDisplayname = storage.getConfigEntryBool("player_placeholder_shows_display_name");
        this.factionsEnabled = facEnabled.isEnabled();
        // The relation is taken from the first argument toward the second.
        this.factionRelationColor = fMeta.getRelationColor(fMeta.getPlayerToPlayerRelation(sender, receiver));
        this.type = type;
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

    /**
     * Tells listeners which player moved: the sender for TPA, the receiver for TPAHERE.
     */
    public TPType getType() {
        return type;
    }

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
