/*
 * Finds a pending request between the sender and the named player in the tpa map, in either
 * direction, removes it and cancels its expiry task. It then schedules the teleport. During the
 * countdown the traveller is registered in moveCheck, inProcessMap and locationCheck, which
 * MoveEvent reads to cancel the teleport if they leave their block. The countdown task moves the
 * traveller, sends the finish message and clears those maps together with the requester's taskMap
 * entry.
 */
package me.garleren.relationtpa.tpa;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import me.garleren.relationtpa.RelationTPA;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /tpaccept <player>. The sender is the target of a request and the argument names the
 * requester. Accepting starts a countdown that teleports the requester to the target, or for a
 * tpahere request the target to the requester.
 */
public class TPAcceptExec implements CommandExecutor {

    private RelationTPA main;
    private Player player;
    private Player target;
    private FPlayer fPlayer;
    private FPlayer fTarget;
    private Faction playerFac;
    private Faction targetFac;
    private Location playerLocation;

    private String relationColor;
    private int taskId;
    private int inProcessId;
    private BukkitTask inprocess;

    public TPAcceptExec(RelationTPA relationTPA) {
        this.main = relationTPA;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, String[] args) {

        if (commandSender instanceof Player) {
            target = (Player) commandSender;

            // The sender's faction is looked up before the permission check, so it runs even for
            // senders who are then refused.
            fTarget = FPlayers.getInstance().getByPlayer(target);
            targetFac = fTarget.getFaction();

            if (target.hasPermission("relationtpa.respond")) {
                if (args.length == 1) {

                    if (Bukkit.getPlayer(args[0]) != null) {

                        // Here the named player is the one who sent the request, and the command
                        // sender is the one answering it.
                        player = Bukkit.getPlayer(args[0]);
                        fPlayer = FPlayers.getInstance().getByPlayer(player);
                        playerFac = fPlayer.getFaction();
                        // TPAhereExec stores its request under the invited player, this sender.
                        final boolean here = main.tpa.get(player) != target && main.tpa.get(target) == player;

                            // Since && binds tighter than ||, this reads as a matching tpa request
                            // or a tpahere request.
                            if (main.tpa.containsKey(player) && main.tpa.get(player) == target || here) {
                                relationColor = main.getRelationColor(playerFac, targetFac);
                                // The two-argument remove deletes the entry only while it still
                                // maps to the expected player, keyed by the sender for tpahere and
                                // by the requester otherwise.
                                main.tpa.remove(here ? target : player, here ? player : target);
                                // The expiry id is looked up under the named player, who sent the
                                // request.
                                taskId = main.taskMap.get(player);
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("target_accepted").replace("{player}", target.getDisplayName()).replace("{faction}", targetFac.getTag()).replace("{fc}", relationColor.toLowerCase()).replace("{rs}", fTarget.getRolePrefix())));
                                target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("you_accepted").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor.toLowerCase()).replace("{rs}", fPlayer.getRolePrefix())));
                                // The countdown keeps this request's players, as the next command
                                // overwrites the fields.
                                final Player requester = player, traveller = here ? target : player, destination = here ? player : target;
                                final FPlayer fDestination = here ? fPlayer : fTarget;
                                final Faction destinationFac = here ? playerFac : targetFac;
                                final String relationColor = this.relationColor;
                                final int taskId = this.taskId;
                                // Only the traveller is told about the countdown, since only their
                                // movement can cancel it.
                                traveller.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("teleporting").replace("{s}", main.config.getString("teleport_countdown")).replace("{fc}", relationColor)));
                                // Cancelling the expiry task here keeps the expired messages from
                                // firing during the countdown.
                                Bukkit.getScheduler().cancelTask(taskId);
                                // MoveEvent reads this destination to name the other player in its
                                // cancel messages.
                                main.moveCheck.put(traveller, destination);
                                // After teleport_countdown seconds the traveller is moved to the
                                // destination. The task then clears all four per-player maps so that
                                // MoveEvent stops watching.
                                inprocess = Bukkit.getScheduler().runTaskLater(main, new Runnable() {
                                    @Override
                                    public void run() {

                                        traveller.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("teleport_finishing").replace("{fc}", relationColor)));
                                        // Teleporting to the player uses where the destination
                                        // stands when the countdown ends, not where they stood at
                                        // acceptance.
                                        traveller.teleport(destination);
                                        traveller.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("teleport_finished").replace("{player}", destination.getDisplayName()).replace("{faction}", destinationFac.getTag()).replace("{fc}", relationColor.toLowerCase()).replace("{rs}", fDestination.getRolePrefix())));
                                        main.moveCheck.remove(traveller);
                                        main.inProcessMap.remove(traveller);
                                        // The requester's entry is removed only if it still holds
                                        // this request's id, so a newer tpa sent during the
                                        // countdown keeps its own expiry id.
                                        main.taskMap.remove(requester, taskId);
                                        main.locationCheck.remove(traveller);

                                    }
                                }, main.config.getLong("teleport_countdown") * 20);

                                // The delay is teleport_countdown seconds times 20 ticks, so a
                                // countdown of 5 runs after 100 ticks.
                                inProcessId = inprocess.getTaskId();
                                // MoveEvent reads this id to cancel the countdown if the traveller
                                // moves.
                                main.inProcessMap.put(traveller, inProcessId);
                                // The start location is taken at acceptance; MoveEvent compares
                                // the traveller's block against it on every move.
                                playerLocation = traveller.getLocation();
                                main.locationCheck.put(traveller, playerLocation);
                            } else{
                                // No request exists in either direction between the two players.
                                target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("req_not_found")));
                            }

                    } else {
                        target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("player_not_found")));
                    }
                } else if (args.length > 1){
                    target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("too_many_args")));
                } else if (args.length < 1){
                    target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("missing_arguments")));
                }
            } else {
                target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("not_allowed")));
            }
        } else {
            // A console sender gets only a line on standard output, and true is returned on every
            // path so that no usage text appears.
            System.out.println("This can only be used by players");
        }
        return true;
    }
}
