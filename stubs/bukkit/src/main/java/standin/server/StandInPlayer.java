// Stand-in server (not Bukkit): an online player with a name, an offline-mode UUID, a location and the messages it received.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final List<String> messages = new ArrayList<>();
    private Location location = new Location(0, 64, 0);
    private Inventory openInventory;
    boolean online = true;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every message and chat component received, a component followed by its click commands;
     * colour codes as they came (the console shows them as &x).
     */
    public List<String> messages() {
        return messages;
    }

    /**
     * Gives the Inventory itself, or null until one is opened, where Bukkit returns an
     * InventoryView; nothing in this class sets it back to null.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    void receive(String text) {
        messages.add(text);
        server.emit("[" + name + "] " + StandInServer.shown(text));
    }

    void moveTo(Location to) {
        location = to;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n", -1)) {
            receive(line);
        }
    }

    @Override
    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                receive(StandInServer.describe(component));
            }
        };
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(name, permission);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    /**
     * No PlayerTeleportEvent is called here, so nothing can cancel the teleport and the result is
     * always true.
     */
    @Override
    public boolean teleport(Location destination) {
        location = destination;
        server.emit("* " + name + " is now at " + StandInServer.number(destination.getX()) + " "
                + StandInServer.number(destination.getY()) + " " + StandInServer.number(destination.getZ()));
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    /**
     * Bukkit calls InventoryOpenEvent before opening; this stub opens with no event.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        openInventory = inventory;
        server.emit("[" + name + "] opened inventory " + StandInServer.shown(inventory.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                server.emit("  slot " + slot + ": " + inventory.getItem(slot).getType() + " " + inventory.getItem(slot).getItemMeta());
            }
        }
        return new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return inventory;
            }
        };
    }
}
