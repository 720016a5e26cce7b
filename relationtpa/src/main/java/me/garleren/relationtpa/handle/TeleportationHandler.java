/*
 * Tracks teleport requests between two players through sending, expiry, acceptance, decline,
 * countdown and cancellation by movement, using scheduled server tasks. A request is keyed by a
 * two-element list [sender, receiver]. addPlayerRequestToQueue stores the request's type and an
 * expiry task, and processAccepted or receiverDeclined must later find that same pair to cancel
 * the expiry. Acceptance starts a countdown keyed by the player who will be moved: the sender for
 * TPA, the receiver for TPAHERE. When the countdown ends, the move happens, TeleportationFinished
 * is fired and finishedProtocol clears the countdown state, unless cancelDueMove has already
 * stopped it.
 */
package me.garleren.relationtpa.handle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.garleren.relationtpa.FacEnabled;
import me.garleren.relationtpa.RelationTPA;
import me.garleren.relationtpa.TPType;
import me.garleren.relationtpa.pluginevents.RequestSent;
import me.garleren.relationtpa.pluginevents.TeleportationCanceledByMovement;
import me.garleren.relationtpa.pluginevents.TeleportationFinished;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TeleportationHandler {

    /**
     * Set by the constructor, so it points at the most recently built handler and is null until
     * one exists.
     */
    public static TeleportationHandler getInstance;
    private final RelationTPA main = RelationTPA.getInstance;
    // fields
    private final StorageHandler storage = StorageHandler.getInstance;
    private final MessagesHandler msg = new MessagesHandler();
    private final LogHandler log = LogHandler.getInstance;
    private final FacEnabled facEnabled = new FacEnabled();
    private final FactionsMetaHandler factionsMeta = new FactionsMetaHandler();
    private final PlayerMetaHandler playerMeta = new PlayerMetaHandler();
    /**
     * Pending requests keyed by [sender, receiver]. ArrayList equality compares elements in order,
     * so a freshly built list with the same two players finds the entry, while [receiver, sender]
     * does not.
     */
    private HashMap<List<Player>, TPType> requestQueue = new HashMap<>();
    /**
     * Expiry task of each pending request, under the same pair key as requestQueue; put replaces
     * any earlier map entry for the pair.
     */
    private HashMap<List<Player>, BukkitTask> taskMap = new HashMap<>();
    /**
     * Holds at most one receiver per sender, because a newer request from the same sender replaces
     * the mapping; senderInQueue only checks for the key.
     */
    private HashMap<Player, Player> pendingReceivers = new HashMap<>(); // <sender, receiver>
    /**
     * Countdowns of accepted TPA requests, keyed by the sender because the sender is the one
     * teleported.
     */
    private HashMap<Player, Player> processingTP_TPA = new HashMap<>(); // sender, receiver
    /**
     * Countdown task for each entry of processingTP_TPA; the two maps are filled and cleared
     * together.
     */
    private HashMap<Player, BukkitTask> processingTPTask_TPA = new HashMap<>(); // sender
    /**
     * Countdowns of accepted TPAHERE requests, keyed by the receiver, who is the one teleported to
     * the sender.
     */
    private HashMap<Player, Player> processingTP_TPAHERE = new HashMap<>(); // <receiver, sender>
    private HashMap<Player, BukkitTask> processingTPTask_TPAHERE = new HashMap<>(); // receiver

    public TeleportationHandler() {
        getInstance = this;
    }

    public void addPlayerRequestToQueue(Player sender, Player receiver, TPType type) {
        // The config value is in seconds and the scheduler counts ticks, so it is multiplied by 20
        // below; for example, 60 gives 1200 ticks.
        long expires = storage.getConfigEntryInt("expires_in").longValue();
        List<Player> playerList = new ArrayList<>(); playerList.add(sender); playerList.add(receiver);
        // Add request to queue
        requestQueue.put(playerList, type);
        pendingReceivers.put(sender, receiver);
        // The event is fired after the request is stored, so its listeners already see the sender
        // as queued.
        RequestSent requestSent = new RequestSent(sender, receiver, type); // Event
        Bukkit.getPluginManager().callEvent(requestSent);

        // Expiry task
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // The delay runs off the main thread, but runTask hands the cleanup and the
                // messages back to the main thread.
                new BukkitRunnable() {
                    public void run() {
                        requestQueue.remove(playerList);
                        taskMap.remove(playerList);
                        // The two-argument remove only drops the mapping if the sender still
                        // points at this receiver, so a newer request from the same sender to
                        // someone else survives.
                        pendingReceivers.remove(sender, receiver);
                        // {fc} gets the colour of the relation between the two players, while
                        // {rs}, {faction} and {player} describe the other player: the receiver in
                        // this message and the sender in the next one.
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("expired_to")
                                .replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
                                .replace("{rs}", playerMeta.getFactionRankTag(receiver))
                                .replace("{faction}", playerMeta.getFactionName(receiver))
                                .replace("{player}", playerMeta.getReceiverName(receiver, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
                        receiver.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("expired_from")
                                .replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
                                .replace("{rs}", playerMeta.getFactionRankTag(sender))
                                .replace("{faction}", playerMeta.getFactionName(sender))
                                .replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
                    }
                }.runTask(main);
            }
        }.runTaskLaterAsynchronously(main, expires * 20);
        taskMap.put(playerList, task);
    }

    /**
     * Turns a pending request into a countdown. It needs a pending request for this exact [sender,
     * receiver] pair, because the expiry task is fetched and cancelled without a null check and
     * the type is dereferenced below.
     */
    public void processAccepted(Player sender, Player receiver) {
        // Seconds before the move, turned into ticks below; for example, 5 gives 100 ticks.
        Long countdown = storage.getConfigEntryInt("teleport_countdown").longValue();
        List<Player> playerList = new ArrayList<>(); playerList.add(sender); playerList.add(receiver);
        TPType type = requestQueue.get(playerList);

        // Cancelling the expiry first stops the request from timing out during the countdown, and
        // removing all three entries makes senderInQueue false for the sender.
        taskMap.get(playerList).cancel();
        taskMap.remove(playerList);
        requestQueue.remove(playerList);
        pendingReceivers.remove(sender, receiver);

        msg.sendTPAcceptedMessage(sender, receiver, type);

        // A type other than TPA or TPAHERE starts no countdown, even though the request has
        // already been removed.
        if (type.equals(TPType.TPA)) {
            processingTP_TPA.put(sender, receiver);
            BukkitTask task = new BukkitRunnable() {
                @Override
                public void run() {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("teleport_finishing")
                                    .replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
                                    .replace("{rs}", playerMeta.getFactionRankTag(receiver))
                                    .replace("{faction}", playerMeta.getFactionName(receiver))
                                    .replace("{player}", playerMeta.getReceiverName(receiver, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
                            // The destination is read when the countdown ends, so the sender lands
                            // where the receiver stands at that moment, not where the receiver
                            // stood on acceptance.
                            sender.teleport(receiver.getLocation());
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("teleport_finished")
                                    .replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
                                    .replace("{rs}", playerMeta.getFactionRankTag(receiver))
                                    .replace("{faction}", playerMeta.getFactionName(receiver))
                                    .replace("{player}", playerMeta.getReceiverName(receiver, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
                            // Listeners run inside callEvent, before finishedProtocol, so during
                            // their handling senderInWaiting still reports the sender.
                            TeleportationFinished tpFinished = new TeleportationFinished(sender, receiver, type);
                            Bukkit.getPluginManager().callEvent(tpFinished);
                            finishedProtocol(sender, receiver, type);
                        }
                    }.runTask(main);
                }
            }.runTaskLaterAsynchronously(main, countdown * 20);
            // Stored so that cancelDueMove can stop the countdown.
            processingTPTask_TPA.put(sender, task); // sender
        } else if (type.equals(TPType.TPAHERE)) {
            processingTP_TPAHERE.put(receiver, sender);
            BukkitTask task = new BukkitRunnable() {
                @Override
                public void run() {
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            receiver.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("teleport_finishing")
                                    .replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
                                    .replace("{rs}", playerMeta.getFactionRankTag(sender))
                                    .replace("{faction}", playerMeta.getFactionName(sender))
                                    .replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
                            // Mirrors the TPA branch: the receiver is moved to the sender's
                            // current location, and the placeholders describe the sender.
                            receiver.teleport(sender.getLocation());
                            receiver.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("teleport_finished")
                                    .replace("{fc}", factionsMeta.getRelationColor(factionsMeta.getPlayerToPlayerRelation(sender, receiver)))
                                    .replace("{rs}", playerMeta.getFactionRankTag(sender))
                                    .replace("{faction}", playerMeta.getFactionName(sender))
                                    .replace("{player}", playerMeta.getSenderName(sender, storage.getConfigEntryBool("player_placeholder_shows_display_name")))));
                            TeleportationFinished tpFinished = new TeleportationFinished(sender, receiver, type);
                            Bukkit.getPluginManager().callEvent(tpFinished);
                            finishedProtocol(sender, receiver, type);
                        }
                    }.runTask(main);
                }
            }.runTaskLaterAsynchronously(main, countdown * 20);
            processingTPTask_TPAHERE.put(receiver, task); // receiver
        }
    }

    /**
     * True when the player is waiting out a countdown as the one to be moved, either a TPA sender
     * or a TPAHERE receiver.
     */
    public boolean senderInWaiting(Player player) {
        return (processingTP_TPA.containsKey(player) || processingTP_TPAHERE.containsKey(player));
    }

    /**
     * Only tells whether the sender has an unanswered request, not to whom it was sent.
     */
    public boolean senderInQueue(Player sender) {
        return (pendingReceivers.containsKey(sender));
    }

    /**
     * The list must be in [sender, receiver] order; the result is null when no such request is
     * pending.
     */
    public TPType getTypeByList(List<Player> list) {
        return requestQueue.get(list);
    }

    /**
     * Stops a running countdown for the player who would be moved, and does nothing for a player
     * in neither map. The TPA map is checked first, so a player in both is only cancelled there.
     */
    public void cancelDueMove(Player player) {
        if (processingTP_TPA.containsKey(player)) { // player is sender
            Player sender = player;
            TPType type = TPType.TPA;
            Player receiver = processingTP_TPA.get(sender);
            // The task is cancelled before the map entries are removed, and only the moving player
            // gets the moved message; the other player is told nothing here.
            processingTPTask_TPA.get(sender).cancel();
            processingTPTask_TPA.remove(sender);
            processingTP_TPA.remove(sender);
            TeleportationCanceledByMovement event = new TeleportationCanceledByMovement(sender, receiver, type);
            Bukkit.getPluginManager().callEvent(event);
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("moved")));
        } else if (processingTP_TPAHERE.containsKey(player)) { // player is receiver
            Player receiver = player;
            TPType type = TPType.TPAHERE;
            Player sender = processingTP_TPAHERE.get(receiver);
            processingTPTask_TPAHERE.get(receiver).cancel();
            processingTPTask_TPAHERE.remove(receiver);
            processingTP_TPAHERE.remove(receiver);
            TeleportationCanceledByMovement event = new TeleportationCanceledByMovement(sender, receiver, type);
            Bukkit.getPluginManager().callEvent(event);
            receiver.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("moved")));
        }
    }

    /**
     * Drops a pending request the same way processAccepted does but starts no countdown. It also
     * needs a pending request for the exact pair, since the expiry task is cancelled without a
     * null check.
     */
    public void receiverDeclined(Player sender, Player receiver) {
        List<Player> list = new ArrayList<>(); list.add(sender); list.add(receiver);

        requestQueue.remove(list);
        taskMap.get(list).cancel();
        taskMap.remove(list);
        pendingReceivers.remove(sender, receiver);
        msg.sendTPDeclinedMessage(sender, receiver);
    }

    // after teleportation
    private void finishedProtocol(Player sender, Player receiver, TPType type) {
        if (type.equals(TPType.TPA)) {
            // The two-argument remove only clears the entry if it still pairs these two players.
            processingTP_TPA.remove(sender, receiver);
            processingTPTask_TPA.remove(sender);
        } else if (type.equals(TPType.TPAHERE)) {
            processingTP_TPAHERE.remove(receiver, sender);
            processingTPTask_TPAHERE.remove(receiver);
        }
    }

}
