/*
 * Cancels a pending action for a player who moves to another block after accepting a request. On
 * each move event, it checks the plugin's shared maps. inProcessMap holds a scheduler task id,
 * locationCheck holds the location stored on accept, and moveCheck holds the other player. When
 * the player's block differs from the stored one, it cancels that task, drops the player from all
 * three maps and sends both players a message built from config templates. Any exception is caught
 * and either logged as a one-line notice or printed as a stack trace.
 */
package me.garleren.relationtpa;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class MoveEvent implements Listener {
    private RelationTPA main;
    private String relationColor;

    /**
     * Working values for the event being handled; every matching move event overwrites them, and
     * this file reads none of them across calls.
     */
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
        main = relationTPA;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        try {
            if (main.inProcessMap.containsKey(e.getPlayer())) {
                //get the location of the player after accepting a teleport request
                onAcceptPlayerLocation = main.locationCheck.get(e.getPlayer());

                //the player who moved and where they are now
                player = e.getPlayer();
                // If locationCheck has no entry, onAcceptPlayerLocation is null here, and the
                // containsKey check below keeps it from being dereferenced.
                currentPlayerLocation = player.getLocation();

                if (main.locationCheck.containsKey(player)) {
                    // Blocks are compared, not exact positions, so looking around or shuffling
                    // inside one block does not cancel: moving from x=10.2 to x=10.8 stays in
                    // block 10 and keeps the request, while reaching x=11.0 cancels it.
                    if (!onAcceptPlayerLocation.getBlock().equals(currentPlayerLocation.getBlock())) {
                        fPlayer = FPlayers.getInstance().getByPlayer(player);
                        playerFac = fPlayer.getFaction();
                        target = main.moveCheck.get(player);
                        fTarget = FPlayers.getInstance().getByPlayer(target);
                        targetFac = fTarget.getFaction();
                        inProcessId = main.inProcessMap.get(player);
                        // The id must be read from inProcessMap before the entry is removed two
                        // lines down, or the task could no longer be cancelled.
                        Bukkit.getScheduler().cancelTask(inProcessId);
                        relationColor = main.getRelationColor(playerFac, targetFac);
                        main.inProcessMap.remove(e.getPlayer());
                        main.moveCheck.remove(player);
                        main.locationCheck.remove(player);
                        // The mover's message is filled with the target's name, faction tag and
                        // role prefix, and the target's message with the mover's, sharing one
                        // relation color.
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("you_cancelled").replace("{player}", target.getDisplayName()).replace("{faction}", targetFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fTarget.getRolePrefix())));
                        target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("target_cancelled").replace("{player}", player.getDisplayName()).replace("{faction}", playerFac.getTag()).replace("{fc}", relationColor).replace("{rs}", fPlayer.getRolePrefix())));
                    }
                }
            }
        } catch(Exception exc) {
            // A NullPointerException prints only a notice line unless do_not_change is true, in
            // which case it prints the full trace; every other exception always prints its trace.
            if (exc instanceof NullPointerException) {
                if (!main.config.getBoolean("do_not_change")) {
                    System.out.println("[RelationTPA] - THIS IS EXPECTED. If plugin throws an internal error here (in game message) here please contact me (/tpainfo). thank you for understanding");
                } else {
                    exc.printStackTrace();
                }
            } else {
                exc.printStackTrace();
            }
        }
    }
}
