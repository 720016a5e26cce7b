/*
 * Checks the sender's permission, the argument count, the named player and the faction relation.
 * It then records the invitation in main.tpa, keyed by the invited player, and sends the requester
 * a confirmation. The invited player gets a request line, clickable accept and decline lines and
 * an expiry notice. A delayed task later clears the same tpa and taskMap entries unless
 * TPDeclineExec cancels it first by the id kept in taskMap. Per-request values are copied into
 * locals before scheduling because the instance fields below are rewritten by every later command.
 */
package me.garleren.relationtpa.tpa;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import me.garleren.relationtpa.RelationTPA;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Handles the tpahere command: the sender asks a named online player to come to them. State lives
 * in fields shared by every call; the expiry task keeps its own request's players.
 */
public class TPAhereExec implements CommandExecutor {
    /**
     * Plugin instance that supplies the config values, the fileconf message templates, the tpa and
     * taskMap maps, and the relation helpers used below.
     */
    private RelationTPA main;
    private Player player;
    private Player target;
    private FPlayer fPlayer;
    private FPlayer fTarget;
    private Faction targetFac;
    private Faction playerFac;
    /**
     * Holds the most recently scheduled expiry task; only its id is kept afterwards, in taskMap
     * under the requester.
     */
    private BukkitTask task;
    public TPAhereExec(RelationTPA relationTPA) {
        this.main = relationTPA;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // A non-player sender such as the console only gets a line printed to standard output, and
        // the method still returns true, so Bukkit shows no usage text.
        if(commandSender instanceof Player) {
            player = (Player) commandSender;
            if (player.hasPermission("relationtpa.tpa")) {
                // The sender's FPlayer supplies the faction tag and role prefix that fill
                // {faction} and {rs} in the messages sent to the invited player.
                fPlayer = FPlayers.getInstance().getByPlayer(player);
                playerFac = fPlayer.getFaction();
                if (args.length == 1) {
                    // Bukkit.getPlayer is called twice with the same name, and the second result
                    // is the one stored in target.
                    if (Bukkit.getPlayer(args[0]) != null) {
                        target = Bukkit.getPlayer(args[0]);
                        if (!(player == target) || main.config.getBoolean("do_not_change")) {
                            fTarget = FPlayers.getInstance().getByPlayer(target);
                            targetFac = fTarget.getFaction();
                            // This one relation color fills {fc} in every message of the request,
                            // including the expiry messages sent later by the task.
                            String relationColor = main.getRelationColor(playerFac, targetFac);
                            // main.allowsRelation decides from the two players whether their
                            // faction relation permits a request.
                            if (main.allowsRelation(player, target) && !main.config.getBoolean("do_not_change")) {
                                if (target != null) {
                                    // Stored under the invited player, who is the one to travel
                                    // once TPAcceptExec accepts it.
                                    main.tpa.put(target, player);
                                    //Messages
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("tpahere_request").replace("{fc}",relationColor).replace("{faction}", targetFac.getTag()).replace("{rs}", fTarget.getRolePrefix()).replace("{player}", target.getDisplayName())));
                                    // cht and cht2 start from the same use_accept_deny text, and
                                    // each gets one clickable part appended, so the invited player
                                    // sees two separate chat lines.
                                    TextComponent cht = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("use_accept_deny").replace("{fc}", relationColor)));
                                    TextComponent cht2 = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("use_accept_deny").replace("{fc}", relationColor)));
                                    TextComponent accept = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("tpaccept_comp").replace("{fc}", relationColor).replace("{player}", player.getName())));
                                    TextComponent deny = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("tpdecline_comp").replace("{fc}", relationColor).replace("{player}", player.getName())));
                                    TextComponent tpreq = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("playerhere_request").replace("{player}", player.getDisplayName()).replace("{fc}", relationColor).replace("{faction}", playerFac.getTag()).replace("{rs}", fPlayer.getRolePrefix())));
                                    accept.setUnderlined(true);
                                    deny.setUnderlined(true);
                                    // The click runs the command with the requester's plain name,
                                    // which TPDeclineExec reads as args[0] to find this request.
                                    accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept " +player.getName()));
                                    deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdecline " +player.getName()));
                                    accept.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("accept_hover").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fPlayer.getRolePrefix()))).create()));
                                    deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("decline_hover").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fPlayer.getRolePrefix()))).create()));
                                    cht.addExtra(accept);
                                    cht2.addExtra(deny);
                                    // The invited player receives four lines in order: the
                                    // request, the accept line, the decline line and the expiry
                                    // notice.
                                    target.spigot().sendMessage(tpreq);
                                    target.spigot().sendMessage(cht);
                                    target.spigot().sendMessage(cht2);
                                    // {s} takes the raw expires_in string, the same config key
                                    // that sets the task delay below.
                                    target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("will_expire_in").replace("{s}", main.config.getString("expires_in")).replace("{fc}", relationColor)));
                                    //Runs the expiring run, with this request's players, as the
                                    //next command overwrites the fields
                                    final Player player = this.player, target = this.target;
                                    final FPlayer fPlayer = this.fPlayer, fTarget = this.fTarget;
                                    final Faction playerFac = this.playerFac, targetFac = this.targetFac;
                                    // With expires_in set to 30, the delay is 30 * 20 = 600 ticks,
                                    // about 30 seconds at 20 ticks per second.
                                    task = Bukkit.getScheduler().runTaskLater(main, new Runnable() {
                                        // The two-argument remove deletes the entry only while
                                        // target still maps to this requester, so a newer request
                                        // to the same target from someone else is left in place.
                                        public void run() {
                                            //Removes the request from the tpa map
                                            main.tpa.remove(target, player);
                                            //Expiring messages
                                            target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("expired_from").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor.toLowerCase()).replace("{rs}", fPlayer.getRolePrefix())));
                                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("expired_to").replace("{player}", target.getDisplayName()).replace("{faction}", targetFac.getTag()).replace("{fc}", relationColor.toLowerCase()).replace("{rs}", fTarget.getRolePrefix())));
                                            //Removing task from map
                                            main.taskMap.remove(player);
                                        }
                                        //Delay is expires_in seconds, in ticks
                                    }, main.config.getLong("expires_in")*20);
                                    // taskMap keeps one timer id per requester, so a newer request
                                    // from the same sender replaces the stored id and ends its timer.
                                    int taskId = task.getTaskId();
                                    //Putting the player with associated timer id to a map
                                    if (main.taskMap.containsKey(player)) Bukkit.getScheduler().cancelTask(main.taskMap.get(player));
                                    // The put replaces any earlier id for this requester, and that
                                    // earlier task was cancelled just before, so only the newest
                                    // timer per requester can still fire.
                                    main.taskMap.put(player, taskId);
                                } else {
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("cannot_self")));
                                }
                            } else {
                                // {rel} shows the invited player's relation toward the sender,
                                // rendered with its toString.
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("blocked_relation").replace("{fc}", relationColor).replace("{rel}", fTarget.getRelationTo(fPlayer).toString())));
                            }
                        } else {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("cannot_self")));
                        }
                    } else {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("player_not_found")));
                    }
                } else if (args.length > 1) {
                    // Because exactly one argument is handled above, these two branches cover
                    // every other count.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("too_many_args")));
                } else if (args.length < 1) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("missing_arguments")));
                }
            } else {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("not_allowed")));
            }
            // Every player path returns true, so no usage message follows the plugin's own reply.
            return true;
        } else {
            System.out.println("This can only be used by players");
            return true;
        }
    }
}
