// Stand-in for the Bukkit API (Spigot 1.13): only the members RelationTPA calls, backed by standin.server.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends Entity {
    String getName();

    InventoryView openInventory(Inventory inventory);
}
