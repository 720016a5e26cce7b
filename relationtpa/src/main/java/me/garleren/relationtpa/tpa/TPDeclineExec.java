/*
 * Lets the asked player reject a pending request by naming the requester: the sender becomes
 * target and the named player becomes player. A request stored either way round in main.tpa is
 * accepted. The match is removed, the requester's expiry timer is cancelled by its taskMap id, and
 * both sides are told. The fields are shared by all calls and overwritten on each one.
 */
package me.garleren.relationtpa.tpa;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import me.garleren.relationtpa.RelationTPA;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class TPDeclineExec implements CommandExecutor {
    private RelationTPA main;
    private Player player;
    private Player target;
    private FPlayer fPlayer;
    private FPlayer fTarget;
    private Faction playerFac;
    private Faction targetFac;
    private BukkitTask task;
    private int taskId;
    private TPAExec exec;
    public TPDeclineExec(RelationTPA relationTPA) {
        this.main = relationTPA;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        if(commandSender instanceof Player) {
            if(commandSender.hasPermission("relationtpa.respond")) {
                if(args.length == 1) {
                    if(Bukkit.getPlayer(args[0]) != null) {
                        // The name comes from the decline click built by the request command, so
                        // it names the requester, not the sender.
                        player = Bukkit.getPlayer(args[0]);
                        target = (Player) commandSender;
                        fTarget = FPlayers.getInstance().getByPlayer(target);
                        fPlayer = FPlayers.getInstance().getByPlayer(player);
                        playerFac = fPlayer.getFaction();
                        targetFac = fTarget.getFaction();
                        // taskId is read before the match check and is -1 when the requester has
                        // no stored timer. In the match branch, the boolean two-argument remove
                        // tries the requester-keyed entry first and falls back to the target-keyed
                        // one, so only a pairing that matched is removed.
                        taskId = main.taskMap.getOrDefault(player, -1);
                        // The request must be from that player to this one; TPAhereExec stores its
                        // request under the invited player instead.
                        if(main.tpa.get(player) == target || main.tpa.get(target) == player) {
                            //Removes the player and the target from hashmap
                            if(!main.tpa.remove(player, target)) main.tpa.remove(target, player);
                            //Stops the timer
                            Bukkit.getScheduler().cancelTask(taskId);
                            //Removes task from map
                            main.taskMap.remove(player);
                            // The color is computed from the requester's faction toward the
                            // sender's faction and fills {fc} in both replies.
                            String relationColor = main.getRelationColor(playerFac, targetFac);
                            //Messages
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("target_declined").replace("{player}", target.getDisplayName()).replace("{faction}", targetFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fTarget.getRolePrefix())));
                            target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("you_declined").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fPlayer.getRolePrefix())));
                        } else {
                            // The sender gets req_not_found when no entry links the two players in
                            // either direction, for example after the expiry task has already
                            // removed it.
                            target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("req_not_found")));
                            return true;
                        }
                    } else {
                        commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("player_not_found")));
                    }
                } else if(args.length > 1) {
                    commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("too_many_args")));
                } else if(args.length < 1) {
                    commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("missing_arguments")));
                }
            } else {
                commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("not_allowed")));
            }
        } else {
            System.out.println("This can only be used by players");
        }
        // Every path returns true, including the console path, so Bukkit never prints the
        // command's usage.
        return true;
    }
}
