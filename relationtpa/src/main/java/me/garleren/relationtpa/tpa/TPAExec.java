/*
 * Handles the tpa command: a player with relationtpa.tpa names one online player, and if the
 * plugin's relation rules allow it, a request from the sender to that player is stored in the tpa
 * map. The target gets a request line, two clickable lines that run /tpaccept or /tpdecline with
 * the sender's name, each with hover text, and a note on when it expires. A delayed task drops the
 * request after expires_in seconds and tells both players. Its id is kept in taskMap under the
 * sender, so that accepting can cancel it and a newer request replaces it. All text comes from
 * fileconf, with placeholders for faction tag, relation color and role prefix.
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

public class TPAExec implements CommandExecutor{

    private RelationTPA main;
    /**
     * These are reassigned at the start of each call and read again later in that same call, so
     * they only hold the current command's players.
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

            if (player.hasPermission("relationtpa.tpa")) {

                // The sender's faction is looked up before the arguments are checked, so it
                // happens even when the command then fails.
                fPlayer = FPlayers.getInstance().getByPlayer(player);
                playerFac = fPlayer.getFaction();

                if (args.length == 1) {
                    // Bukkit.getPlayer returns null when no online player matches the name, which
                    // leads to the player_not_found message.
                    if (!(Bukkit.getPlayer(args[0]) == null)) {

                        // Requesting oneself is refused unless do_not_change is true; with that
                        // flag set, a player may send a request to themselves.
                        if (!(player == Bukkit.getPlayer(args[0])) || main.config.getBoolean("do_not_change")) {

                            target = Bukkit.getPlayer(args[0]);
                            fTarget = FPlayers.getInstance().getByPlayer(target);
                            targetFac = fTarget.getFaction();
                            // The color is worked out before the relation check because the
                            // blocked_relation message below also uses it.
                            String relationColor = main.getRelationColor(playerFac, targetFac);

                            if (main.allowsRelation(player, target)) {

                                if (target != null) {

                                    // The request is keyed by the requester, so a second tpa from
                                    // the same player overwrites the first and each requester has
                                    // at most one pending target.
                                    main.tpa.put(player, target);
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("tpa_request").replace("{fc}", relationColor).replace("{faction}", targetFac.getTag()).replace("{rs}", fTarget.getRolePrefix()).replace("{player}", target.getDisplayName())));
                                    // The two prefix lines come from the same use_accept_deny
                                    // text; the accept link is appended to the first and the deny
                                    // link to the second, so the target sees two separate lines.
                                    TextComponent cht = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("use_accept_deny").replace("{fc}", relationColor)));
                                    TextComponent cht2 = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("use_accept_deny").replace("{fc}", relationColor)));
                                    TextComponent accept = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("tpaccept_comp").replace("{fc}", relationColor).replace("{player}", player.getName())));
                                    TextComponent deny = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("tpdecline_comp").replace("{fc}", relationColor).replace("{player}", player.getName())));
                                    TextComponent tpreq = new TextComponent(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("player_request").replace("{player}", player.getDisplayName()).replace("{fc}", relationColor).replace("{faction}", playerFac.getTag()).replace("{rs}", fPlayer.getRolePrefix())));
                                    accept.setUnderlined(true);
                                    deny.setUnderlined(true);
                                    // Clicking runs the command as the target with the requester's
                                    // name, which is the argument TPAcceptExec expects.
                                    accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept " + player.getName()));
                                    deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdecline " + player.getName()));
                                    // Hover text names the requester, their faction and role
                                    // prefix, so the target can see who is asking before clicking.
                                    accept.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("accept_hover").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fPlayer.getRolePrefix()))).create()));
                                    deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("decline_hover").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fPlayer.getRolePrefix()))).create()));
                                    cht.addExtra(accept);
                                    cht2.addExtra(deny);
                                    // The request line is sent first, then the accept line, then
                                    // the deny line, and the expiry note goes last as plain chat.
                                    target.spigot().sendMessage(tpreq);
                                    target.spigot().sendMessage(cht);
                                    target.spigot().sendMessage(cht2);
                                    target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("will_expire_in").replace("{s}", main.config.getString("expires_in")).replace("{fc}", relationColor)));

                                    // If the request is still unanswered when this fires, it is
                                    // dropped and both sides are told. TPAcceptExec cancels this
                                    // task through taskMap when the target accepts. The task keeps
                                    // this request's players, as the next command overwrites the
                                    // fields.
                                    final Player player = this.player, target = this.target;
                                    final FPlayer fPlayer = this.fPlayer, fTarget = this.fTarget;
                                    final Faction playerFac = this.playerFac, targetFac = this.targetFac;
                                    // expires_in is in seconds and the scheduler counts ticks at
                                    // 20 per second, so an expires_in of 30 fires after 600 ticks.
                                    task = Bukkit.getScheduler().runTaskLater(main, new Runnable() {
                                        @Override
                                        public void run() {

                                            main.tpa.remove(player);
                                            // The expiry messages use the lowercased color string,
                                            // while the request messages above use it unchanged.
                                            target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("expired_from").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor.toLowerCase()).replace("{rs}", fPlayer.getRolePrefix())));
                                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("expired_to").replace("{player}", target.getDisplayName()).replace("{faction}", targetFac.getTag()).replace("{fc}", relationColor.toLowerCase()).replace("{rs}", fTarget.getRolePrefix())));
                                            // Clearing the id once the task has run leaves no
                                            // entry in taskMap for a task that no longer exists.
                                            main.taskMap.remove(player);
                                        }
                                    }, main.config.getLong("expires_in") * 20);

                                    // The id is read right after scheduling so that it can be
                                    // stored in taskMap below.
                                    int taskId = task.getTaskId();
                                    // The expiry task id is kept per requester so that accepting
                                    // can cancel it. The requester's earlier request was replaced
                                    // above, so its timer ends here.
                                    if (main.taskMap.containsKey(player)) Bukkit.getScheduler().cancelTask(main.taskMap.get(player));
                                    main.taskMap.put(player, taskId);
                                }
                            } else {
                                // The blocked message shows the target's relation to the sender,
                                // filled in as the {rel} placeholder.
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("blocked_relation").replace("{fc}", relationColor).replace("{rel}", fTarget.getRelationTo(fPlayer).toString())));
                            }

                        } else {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("cannot_self")));
                        }

                    } else {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("player_not_found")));
                    }
                } else if (args.length > 1){
                    // More than one argument is refused outright rather than using the first name.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("too_many_args")));
                } else if (args.length < 1){
                    // With no argument at all the missing_arguments text is sent instead.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("missing_arguments")));
                }

            } else {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("not_allowed")));
            }
            return true;
        } else {
            // Console senders get only a line on standard output, and true is still returned so
            // that no usage text appears.
            System.out.println("This can only be used by players");
        }
        return true;
    }
}
