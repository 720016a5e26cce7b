// Stand-in for the Bukkit API (Spigot 1.13): only the members RelationTPA calls, backed by standin.server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getBukkitVersion();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Player getPlayer(String name);

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
