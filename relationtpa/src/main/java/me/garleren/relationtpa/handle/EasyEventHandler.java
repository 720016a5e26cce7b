/*
 * Reacts to Bukkit player events: on join it creates stored data for new players or caches
 * existing data, on quit it saves and then drops that cache, and while a teleport is pending,
 * moving cancels it.
 */
package me.garleren.relationtpa.handle;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class EasyEventHandler implements Listener {

    private final PlayerDataHandler data = PlayerDataHandler.getInstance;
    private final TeleportationHandler tpHandler = TeleportationHandler.getInstance;

    @EventHandler
    private void onJoin(PlayerJoinEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        if (!data.playerDataExists(uuid)) {
            data.addNewPlayerData(uuid);
            return;
        }
        data.cacheData(uuid);
    }

    @EventHandler
    private void onMove(PlayerMoveEvent e) {

        // Cancel a pending teleport once the player moves to another block
        if (tpHandler.senderInWaiting(e.getPlayer())) {
            // Only a change of block X or Z counts, so looking around, jumping or falling in place
            // keeps the teleport pending.
            if (e.getFrom().getBlockX() != e.getTo().getBlockX() || e.getFrom().getBlockZ() != e.getTo().getBlockZ()) {
                tpHandler.cancelDueMove(e.getPlayer());
            }
        }

    }

    @EventHandler
    private void onLeave(PlayerQuitEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        // Saving comes before clearing, so cached changes are written out before the cache is
        // dropped.
        data.saveCached(uuid);
        data.clearCachedData(uuid);
    }

}
