/*
 * Cancels a pending teleport when the traveller leaves the block they stood on when the countdown
 * began. It reads three maps on the plugin object: inProcessMap for the countdown task id,
 * locationCheck for the start location and moveCheck for the destination player. On a block change
 * it cancels that task, removes the traveller from all three maps and tells both players, with
 * faction tag, relation color and role prefix filled in.
 */
package me.garleren.relationtpa.tpa;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import me.garleren.relationtpa.RelationTPA;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class MoveEvent implements Listener {

    private RelationTPA main;
    /**
     * Each handled move overwrites these fields before it reads them, so they carry nothing from
     * one event to the next.
     */
    private String relationColor;
    private Player player;
    private Player target;
    private FPlayer fPlayer;
    private FPlayer fTarget;
    private Faction targetFac;
    private Faction playerFac;
    private Location onAcceptPlayerLocation;
    private Location currentPlayerLocation;
    private int inProcessId;


    public MoveEvent(RelationTPA relationTPA) {

        this.main = relationTPA;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {

        try {
            if (main.inProcessMap.containsKey(e.getPlayer())) {
                onAcceptPlayerLocation = main.locationCheck.get(e.getPlayer());
                player = e.getPlayer();
                currentPlayerLocation = player.getLocation();

                // The start location was fetched before this check, so without an entry it is null
                // and nothing below runs.
                if (main.locationCheck.containsKey(player)) {

                    // Blocks are compared rather than exact positions, so turning the head or
                    // stepping within one block keeps the countdown; moving from x 10.2 to x 10.8
                    // stays in block 10, while x 11.1 cancels.
                    if (!onAcceptPlayerLocation.getBlock().equals(currentPlayerLocation.getBlock())) {
                            target = main.moveCheck.get(player);
                            fPlayer = FPlayers.getInstance().getByPlayer(player);
                            playerFac = fPlayer.getFaction();
                            fTarget = FPlayers.getInstance().getByPlayer(target);
                            targetFac = fTarget.getFaction();
                            inProcessId = main.inProcessMap.get(player);
                            // Once this task is cancelled its own cleanup never runs, which is why
                            // the three map entries are removed here instead.
                            Bukkit.getScheduler().cancelTask(inProcessId);
                            relationColor = main.getRelationColor(playerFac, targetFac);
                            main.inProcessMap.remove(e.getPlayer());
                            main.moveCheck.remove(player);
                            main.locationCheck.remove(player);
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("you_cancelled").replace("{player}", target.getDisplayName()).replace("{faction}", targetFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fTarget.getRolePrefix())));
                            target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("target_cancelled").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fPlayer.getRolePrefix())));
                    }
                }
            }
        } catch (Exception exc) {

            // Null pointer errors give only a one-line notice unless do_not_change is true; then,
            // like any other exception, the full stack trace is printed.
            if (exc instanceof NullPointerException) {
                if (!main.config.getBoolean("do_not_change"))  {
                    System.out.println("[RelationTPA] If you need any assistance contact me (/tpainfo)");
                } else {
                    exc.printStackTrace();
                }
            } else {
                exc.printStackTrace();
            }
        }
    }
}
