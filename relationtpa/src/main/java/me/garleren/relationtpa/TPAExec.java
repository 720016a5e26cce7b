/*
 * Handles a teleport-request command whose single argument names an online player. It stores the
 * sender-to-target pair in main.tpa and fills config message templates with faction tag, role
 * prefix and relation color. It sends the target clickable accept and decline lines that run
 * /tpaccept or /tpdecline with the sender's name. It also schedules an expiry task that drops the
 * request and tells both players, keeping its id in taskMap under the sender. A new request from
 * the same sender cancels that sender's earlier expiry task, so each sender has at most one live
 * timer.
 */
package me.garleren.relationtpa;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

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

public class TPAExec implements CommandExecutor {
    private RelationTPA main;

    /**
     * Shared across every invocation of the command and overwritten each time; they only describe
     * the request currently being built.
     */
    private Player player;
    private Player target;
    private FPlayer fPlayer;
    private FPlayer fTarget;
    private Faction targetFac;
    private Faction playerFac;
    private BukkitTask task;

    public TPAExec(RelationTPA main) {
        this.main = main;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        if (commandSender instanceof Player) {
            player = (Player) commandSender;
            //if player has permission
            if (player.hasPermission("relationtpa.tpa")) {
                // The sender's faction is looked up before the argument count is checked, so it
                // happens even when the command ends with a usage message.
                fPlayer = FPlayers.getInstance().getByPlayer(player);
                playerFac = fPlayer.getFaction();
                if (args.length == 1) {
                    //if player exists (is online)
                    if (Bukkit.getPlayer(args[0]) != null) {
                        target = Bukkit.getPlayer(args[0]);

                        // Requesting yourself is refused with cannot_self unless the do_not_change
                        // config flag is true, which lets a player target themselves.
                        if (player != target || main.config.getBoolean("do_not_change")) {
                            fTarget = FPlayers.getInstance().getByPlayer(target);
                            targetFac = fTarget.getFaction();

                                if (target != null) {
                                    //if everything is fine, add target and player to tpa map
                                    main.tpa.put(player, target);
                                    //get relation color
                                    String relationColor = main.getRelationColor(playerFac, targetFac);
                                    // Confirmation to the sender, filled with the target's faction
                                    // tag, role prefix and display name.
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("tpa_request").replace("{fc}", relationColor).replace("{faction}", targetFac.getTag()).replace("{rs}", fTarget.getRolePrefix()).replace("{player}", target.getDisplayName())));
                                    //text components for the accept, deny buttons
                                    TextComponent cht = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("use_accept_deny").replace("{fc}", relationColor)));
                                    // Two separate prefix components are needed because accept is
                                    // appended to cht and deny to cht2, and each is sent as its
                                    // own chat line.
                                    TextComponent cht2 = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("use_accept_deny").replace("{fc}", relationColor)));
                                    // Labels and click commands use getName rather than the
                                    // display name, since the command argument must be the plain
                                    // player name.
                                    TextComponent accept = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("tpaccept_comp").replace("{fc}", relationColor).replace("{player}", player.getName())));
                                    TextComponent deny = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("tpdecline_comp").replace("{fc}", relationColor).replace("{player}", player.getName())));
                                    //text component for the request itself
                                    TextComponent tpreq = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("player_request").replace("{player}", player.getDisplayName()).replace("{fc}", relationColor).replace("{faction}", playerFac.getTag()).replace("{rs}", fPlayer.getRolePrefix())));
                                    // Only the button parts are underlined; the prefix text they
                                    // are appended to keeps its own formatting.
                                    accept.setUnderlined(true);
                                    deny.setUnderlined(true);
                                    //click events
                                    accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept " + player.getName()));
                                    deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdecline " + player.getName()));
                                    //hover events
                                    accept.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("accept_hover").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fPlayer.getRolePrefix()))).create()));
                                    deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("decline_hover").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fPlayer.getRolePrefix()))).create()));
                                    //append the buttons to their prefix text
                                    cht.addExtra(accept);
                                    cht2.addExtra(deny);
                                    //send the text components
                                    target.spigot().sendMessage(tpreq);
                                    target.spigot().sendMessage(cht);
                                    target.spigot().sendMessage(cht2);
                                    // {s} is the raw expires_in config value as text, so the shown
                                    // time matches the delay used for the task below.
                                    target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("will_expire_in").replace("{s}", main.config.getString("expires_in")).replace("{fc}", relationColor)));
                                    //start a bukkit's schedule timer. if after x amount of seconds the request hasn't been accepted it expires
                                    //the task keeps this request's players, as the next command overwrites the fields
                                    final Player player = this.player, target = this.target;
                                    final FPlayer fPlayer = this.fPlayer, fTarget = this.fTarget;
                                    final Faction playerFac = this.playerFac, targetFac = this.targetFac;
                                    // runTaskLater runs the task once on the server thread after
                                    // the delay in ticks; expires_in 30 gives 30 * 20 = 600 ticks,
                                    // about 30 seconds at 20 ticks per second.
                                    task = Bukkit.getScheduler().runTaskLater(main, new Runnable() {
                                        @Override
                                        public void run() {
                                            main.tpa.remove(player); //removing itself from tpa
                                            // {fc} is the lower-cased relation color here, unlike
                                            // the other messages, which use it unchanged.
                                            target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("expired_from").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor.toLowerCase()).replace("{rs}", fPlayer.getRolePrefix())));
                                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("expired_to").replace("{player}", target.getDisplayName()).replace("{faction}", targetFac.getTag()).replace("{fc}", relationColor.toLowerCase()).replace("{rs}", fTarget.getRolePrefix())));
                                            //and removing the task id
                                            main.taskMap.remove(player);
                                        }
                                    }, main.config.getLong("expires_in") * 20); //expiry time from config, in ticks
                                    //get the task id
                                    int taskId = task.getTaskId();
                                    //and putting it into task map, ending the timer of this player's earlier request
                                    if (main.taskMap.containsKey(player)) Bukkit.getScheduler().cancelTask(main.taskMap.get(player));
                                    // The new task is scheduled before the old id is cancelled,
                                    // and put then replaces that old id. For example, if a
                                    // sender's first request has id 5 and a second request gets id
                                    // 9, task 5 is cancelled and taskMap holds 9.
                                    main.taskMap.put(player, taskId);
                                }
                        } else player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("cannot_self")));
                    } else player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("player_not_found")));
                } else if (args.length > 1) {
                    // More than one argument is rejected; zero arguments get missing_arguments
                    // instead.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("too_many_args")));
                } else if (args.length < 1) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("missing_arguments")));
                }
            } else player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("not_allowed")));
        } else System.out.println("This can only be used by players");
        // Always true, so Bukkit never shows the command's usage text, even after an error
        // message.
        return true;
    }
}
