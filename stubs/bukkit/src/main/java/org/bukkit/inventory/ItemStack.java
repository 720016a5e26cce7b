// Stand-in for the Bukkit API (Spigot 1.13): only the members RelationTPA calls, backed by standin.server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.server.StandInItemMeta;

public class ItemStack {
    private final Material type;
    private StandInItemMeta meta = new StandInItemMeta();

    public ItemStack(Material type) {
        this(type, 1, (short) 0);
    }

    /**
     * Ignores amount and damage, unlike Bukkit, which stores both.
     */
    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = ((StandInItemMeta) itemMeta).copy();
        return true;
    }
}
