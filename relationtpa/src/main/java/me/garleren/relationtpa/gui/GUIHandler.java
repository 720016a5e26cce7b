/*
 * Keeps each online player's five relation flags in the plugin's maps in step with the playerdata
 * table, and handles clicks in the menu that GUI builds. On join it loads the player's row,
 * inserting one from the config defaults if none exists. A click on a relation block flips that
 * flag in memory and opens a fresh GUI. On quit the flags are written back with an UPDATE and the
 * map entries are removed. The table sees changes only at quit, so while the player is online the
 * maps are the live copy.
 */
package me.garleren.relationtpa.gui;

import java.sql.ResultSet;
import java.sql.SQLException;

import me.garleren.relationtpa.RelationTPA;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class GUIHandler implements Listener {

    private RelationTPA main;

    public GUIHandler(RelationTPA main){
        this.main = main;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e){
        // Built up front but only run for a player with no row. Each boolean goes through %s as
        // the text true or false inside quotes, so a new row holds the config defaults as text.
        String newPlayerQuery = String.format("INSERT INTO playerdata(uuid, member, ally, truce, enemy, neutral) VALUES ('%s', '%s', '%s', '%s', '%s', '%s');", e.getPlayer().getUniqueId().toString(), this.main.config.getBoolean("def_allow_member"), this.main.config.getBoolean("def_allow_ally"), this.main.config.getBoolean("def_allow_truce"), this.main.config.getBoolean("def_allow_enemy"), this.main.config.getBoolean("def_allow_neutral"));

        Player player = e.getPlayer();

        try {
            // A COUNT query returns exactly one row, so next() is called without a check; a count
            // of 0 means the player has no stored row yet.
            ResultSet rs = this.main.ppst(String.format("SELECT COUNT(uuid) FROM playerdata WHERE uuid = '%s';", player.getUniqueId())).executeQuery();
            rs.next();
            if (rs.getInt(1) == 0) {
                this.main.ppst(newPlayerQuery).execute();
                // The maps get the same defaults as the inserted row, so memory and table start
                // out equal.
                this.main.memberMap.put(player, this.main.config.getBoolean("def_allow_member"));
                this.main.allyMap.put(player, this.main.config.getBoolean("def_allow_ally"));
                this.main.truceMap.put(player, this.main.config.getBoolean("def_allow_truce"));
                this.main.enemyMap.put(player, this.main.config.getBoolean("def_allow_enemy"));
                this.main.neutralMap.put(player, this.main.config.getBoolean("def_allow_neutral"));
            } else {
                // Existing player: the stored columns become the map values, replacing any
                // defaults.
                ResultSet rs2 = this.main.ppst(String.format("SELECT * FROM playerdata WHERE uuid = '%s';", player.getUniqueId())).executeQuery();
                rs2.next();

                boolean member = rs2.getBoolean("member");
                boolean ally = rs2.getBoolean("ally");
                boolean truce = rs2.getBoolean("truce");
                boolean enemy = rs2.getBoolean("enemy");
                boolean neutral = rs2.getBoolean("neutral");

                this.main.memberMap.put(player, member);
                this.main.allyMap.put(player, ally);
                this.main.truceMap.put(player, truce);
                this.main.enemyMap.put(player, enemy);
                this.main.neutralMap.put(player, neutral);
            }
        }catch(SQLException exc){
            // After a database error the player gets the default flags, so the menu and the quit
            // save still have entries to read.
            exc.printStackTrace();
            this.main.memberMap.put(player, this.main.config.getBoolean("def_allow_member"));
            this.main.allyMap.put(player, this.main.config.getBoolean("def_allow_ally"));
            this.main.truceMap.put(player, this.main.config.getBoolean("def_allow_truce"));
            this.main.enemyMap.put(player, this.main.config.getBoolean("def_allow_enemy"));
            this.main.neutralMap.put(player, this.main.config.getBoolean("def_allow_neutral"));
        }
    }

    @EventHandler
    public void guiInteract(InventoryClickEvent e){
        // Clicks outside any inventory have no clicked inventory
        if(e.getClickedInventory() != null && e.getClickedInventory().getTitle().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', this.main.fileconf.getString("gui_title"))) && e.getCurrentItem() != null) {
            // Cancelling here, before the name checks, stops items from being taken or moved on
            // every click in a menu with this title, including clicks on separators.
            Player pl = (Player)e.getWhoClicked();
            e.setCancelled(true);

            // Each relation is found by comparing the clicked item's display name with the string
            // GUI sets for it. The flag is then read, removed and put back negated, so true
            // becomes false and false becomes true.
            if(e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', String.format("%sMember&7", this.main.config.getString("rel_color_member"))))){
                boolean pre = this.main.memberMap.get(pl);
                this.main.memberMap.remove(pl);
                this.main.memberMap.put(pl, !pre);
            } else if(e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', String.format("%sAlly&7", this.main.config.getString("rel_color_ally"))))){
                boolean pre = this.main.allyMap.get(pl);
                this.main.allyMap.remove(pl);
                this.main.allyMap.put(pl, !pre);
            } else if(e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', String.format("%sTruce&7", this.main.config.getString("rel_color_truce"))))){
                boolean pre = this.main.truceMap.get(pl);
                this.main.truceMap.remove(pl);
                this.main.truceMap.put(pl, !pre);
            } else if(e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', String.format("%sEnemy&7", this.main.config.getString("rel_color_enemy"))))){
                boolean pre = this.main.enemyMap.get(pl);
                this.main.enemyMap.remove(pl);
                this.main.enemyMap.put(pl, !pre);
            } else if(e.getCurrentItem().getItemMeta().getDisplayName().contains("Neutral")){
                boolean pre = this.main.neutralMap.get(pl);
                this.main.neutralMap.remove(pl);
                this.main.neutralMap.put(pl, !pre);
            } else {
                // Separators and any other item end here, still cancelled, without reopening the
                // menu.
                return;
            }
            // Rebuilding the menu shows the new glint and lore for the changed flag.
            new GUI(pl, this.main);
        }
    }

    @EventHandler
    public void onLogOut(PlayerQuitEvent e){
        Player player = e.getPlayer();
        try {
            // This must run before the removals below, since it reads the very entries they
            // delete. Booleans are formatted as true or false text, the same form as the insert on
            // join.
            this.main.ppst(String.format("UPDATE playerdata SET member='%s', ally='%s', truce='%s', enemy='%s', neutral='%s' WHERE uuid = '%s';", this.main.memberMap.get(player), this.main.allyMap.get(player), this.main.truceMap.get(player), this.main.enemyMap.get(player), this.main.neutralMap.get(player), player.getUniqueId())).executeUpdate();
        }catch(Exception exc){
            exc.printStackTrace();
        }

        // Removing the entries keeps the maps limited to online players; on the next join onJoin
        // loads them again from the table.
        this.main.memberMap.remove(player);
        this.main.allyMap.remove(player);
        this.main.truceMap.remove(player);
        this.main.enemyMap.remove(player);
        this.main.neutralMap.remove(player);
    }

    private Material material(String color){
        switch(color){
            case "black": return Material.BLACK_STAINED_GLASS;
            case "blue": return Material.BLUE_STAINED_GLASS;
            case "green": return Material.GREEN_STAINED_GLASS;
            case "cyan": return Material.CYAN_STAINED_GLASS;
            case "red": return Material.RED_STAINED_GLASS;
            case "purple": return Material.PURPLE_STAINED_GLASS;
            case "orange": return Material.ORANGE_STAINED_GLASS;
            case "lightgray": return Material.LIGHT_GRAY_STAINED_GLASS;
            case "gray": return Material.GRAY_STAINED_GLASS_PANE;
            case "lime": return Material.LIME_STAINED_GLASS;
            case "lightblue": return Material.LIGHT_BLUE_STAINED_GLASS;
            case "magenta": return Material.MAGENTA_STAINED_GLASS;
            case "yellow": return Material.YELLOW_STAINED_GLASS;
            case "white": return Material.WHITE_STAINED_GLASS;
        }
        return Material.DEAD_BUSH;
    }
    private short legacyMaterialColorID(String color){
        switch(color){
            case "black": return 15;
            case "blue": return 11;
            case "green": return 13;
            case "cyan": return 9;
            case "red": return 14;
            case "purple": return 10;
            case "orange": return 1;
            case "lightgray": return 8;
            case "gray": return 7;
            case "lime": return 5;
            case "lightblue": return 3;
            case "magenta": return 2;
            case "yellow": return 4;
            case "white": return 0;
        }

        return 1;
    }


}
