// Stand-in server (not Bukkit): an inventory: a title and its slots.
package standin.server;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class StandInInventory implements Inventory {
    private final String title;
    private final ItemStack[] items;

    /**
     * The holder argument is dropped; Bukkit inventories keep it for getHolder.
     */
    StandInInventory(InventoryHolder holder, int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public int getSize() {
        return items.length;
    }
}
