/*
 * Builds and opens a 27-slot chest menu showing one player's five relation toggles (member, ally,
 * truce, enemy, neutral) as colored glass blocks, with all the work done in the constructor. The
 * branch it takes depends on the server's Bukkit version string. On 1.13 and 1.14 it uses one
 * glass material per color, chosen by material. On 1.8 to 1.12 it uses the single stained-glass
 * material with a damage value from legacyMaterialColorID. Any other version disables the plugin.
 * Each block's glint and lore come from the player's entries in the plugin's five boolean maps,
 * and its display name is the same string GUIHandler compares clicks against.
 */
package me.garleren.relationtpa.gui;

import java.util.ArrayList;
import java.util.List;

import me.garleren.relationtpa.RelationTPA;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUI {

    /**
     * The menu built for this player; it stays null when the version check disables the plugin.
     */
    private Inventory gui;
    /**
     * Plugin instance, the source of fileconf (menu text), config (relation colors) and the
     * per-player relation maps.
     */
    private RelationTPA main;

    /**
     * The five relation blocks are fields, but every construction builds them again from the
     * current config and maps.
     */
    private ItemStack member;
    private ItemStack ally;
    private ItemStack truce;
    private ItemStack enemy;
    private ItemStack neutral;

    /**
     * The player must have an entry in all five maps, which GUIHandler.onJoin puts on join,
     * because unboxing a missing Boolean from get would throw NullPointerException. GUIHandler
     * creates a new instance after every toggle, so each instance reflects the maps at that
     * moment.
     */
    public GUI(Player player, RelationTPA rel){

        this.main = rel;

        // Versions are matched by prefix. A string starting with 1.14 skips to the final else
        // branch, one starting with 1.12 passes the inner test into the legacy branch, and one
        // starting with 1.16 matches neither list and disables the plugin.
        if(!Bukkit.getServer().getBukkitVersion().startsWith("1.13") && !Bukkit.getServer().getBukkitVersion().startsWith("1.14")) {
            if(!Bukkit.getServer().getBukkitVersion().startsWith("1.8") && !Bukkit.getServer().getBukkitVersion().startsWith("1.9") && !Bukkit.getServer().getBukkitVersion().startsWith("1.10") && !Bukkit.getServer().getBukkitVersion().startsWith("1.11") && !Bukkit.getServer().getBukkitVersion().startsWith("1.12")){
                // On an unlisted version nothing is created or opened, and the constructor returns
                // after disabling.
                System.out.println("VERSION NOT SUPPORTED");
                Bukkit.getPluginManager().disablePlugin(this.main);
            }else{
//              Creating and naming the inventory
                gui = Bukkit.createInventory(null, 27, ChatColor.translateAlternateColorCodes('&', this.main.fileconf.getString("gui_title")));

                // Legacy glass is one material looked up by name, with the color carried as the
                // item's damage value. For example, if getGlassColor returns "red" the damage is
                // 14, and an unrecognised name gives 1.
                member = new ItemStack(Material.getMaterial("STAINED_GLASS"), 1, legacyMaterialColorID(RelationTPA.getGlassColor(this.main.config.getString("rel_color_member"))));
                ally = new ItemStack(Material.getMaterial("STAINED_GLASS"), 1, legacyMaterialColorID(RelationTPA.getGlassColor(this.main.config.getString("rel_color_ally"))));
                truce = new ItemStack(Material.getMaterial("STAINED_GLASS"), 1, legacyMaterialColorID(RelationTPA.getGlassColor(this.main.config.getString("rel_color_truce"))));
                enemy = new ItemStack(Material.getMaterial("STAINED_GLASS"), 1, legacyMaterialColorID(RelationTPA.getGlassColor(this.main.config.getString("rel_color_enemy"))));
                neutral = new ItemStack(Material.getMaterial("STAINED_GLASS"), 1, legacyMaterialColorID(RelationTPA.getGlassColor(this.main.config.getString("rel_color_neutral"))));

                // Bukkit hands out meta copies, so the edits below reach the items only when
                // setItemMeta writes them back.
                ItemMeta memberMeta = member.getItemMeta();
                ItemMeta allyMeta = ally.getItemMeta();
                ItemMeta truceMeta = truce.getItemMeta();
                ItemMeta enemyMeta = enemy.getItemMeta();
                ItemMeta neutralMeta = neutral.getItemMeta();

                // Two lore variants shared by all five blocks. The first line says allowed or
                // disallowed, and the second is the common gui_comp_line_universal text.
                List<String> allowed = new ArrayList<String>();
                List<String> disallowed = new ArrayList<String>();

                allowed.add(ChatColor.translateAlternateColorCodes('&', this.main.fileconf.getString("gui_comp_line_allowed")));
                allowed.add(ChatColor.translateAlternateColorCodes('&', this.main.fileconf.getString("gui_comp_line_universal")));
                disallowed.add(ChatColor.translateAlternateColorCodes('&', this.main.fileconf.getString("gui_comp_line_disallowed")));
                disallowed.add(ChatColor.translateAlternateColorCodes('&', this.main.fileconf.getString("gui_comp_line_universal")));

                // An allowed relation gets an enchantment plus HIDE_ENCHANTS, which shows the
                // glint but hides the enchantment line. The name is built the same way in both
                // branches: with rel_color_member "&a" the format gives "&aMember&7", which is
                // then translated to color codes. guiInteract matches clicks against exactly this
                // string, so any change here must be made there too.
                if(this.main.memberMap.get(player)){
                    memberMeta.addEnchant(Enchantment.ARROW_DAMAGE, 1, false);
                    memberMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

                    memberMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sMember&7", this.main.config.getString("rel_color_member"))));
                    memberMeta.setLore(allowed);
                }else{
                    memberMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sMember&7", this.main.config.getString("rel_color_member"))));
                    memberMeta.setLore(disallowed);
                }

                // Same pattern for ally, with enchantment level 2; each relation uses its own
                // level from 1 to 5.
                if(this.main.allyMap.get(player)){
                    allyMeta.addEnchant(Enchantment.ARROW_DAMAGE, 2, false);
                    allyMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

                    allyMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sAlly&7", this.main.config.getString("rel_color_ally"))));
                    allyMeta.setLore(allowed);
                }else{
                    allyMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sAlly&7", this.main.config.getString("rel_color_ally"))));
                    allyMeta.setLore(disallowed);
                }

                if(this.main.truceMap.get(player)){
                    truceMeta.addEnchant(Enchantment.ARROW_DAMAGE, 3, false);
                    truceMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

                    truceMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sTruce&7", this.main.config.getString("rel_color_truce"))));
                    truceMeta.setLore(allowed);
                }else{
                    truceMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sTruce&7", this.main.config.getString("rel_color_truce"))));
                    truceMeta.setLore(disallowed);
                }

                if(this.main.enemyMap.get(player)){
                    enemyMeta.addEnchant(Enchantment.ARROW_DAMAGE, 4, false);
                    enemyMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

                    enemyMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sEnemy&7", this.main.config.getString("rel_color_enemy"))));
                    enemyMeta.setLore(allowed);
                }else{
                    enemyMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sEnemy&7", this.main.config.getString("rel_color_enemy"))));
                    enemyMeta.setLore(disallowed);
                }

                if(this.main.neutralMap.get(player)){
                    neutralMeta.addEnchant(Enchantment.ARROW_DAMAGE, 5, false);
                    neutralMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

                    neutralMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sNeutral&7", this.main.config.getString("rel_color_neutral"))));
                    neutralMeta.setLore(allowed);
                }else{
                    neutralMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sNeutral&7", this.main.config.getString("rel_color_neutral"))));
                    neutralMeta.setLore(disallowed);
                }

                // Writing the edited copies back; without this the blocks would show no custom
                // name, lore or glint.
                member.setItemMeta(memberMeta);
                ally.setItemMeta(allyMeta);
                truce.setItemMeta(truceMeta);
                enemy.setItemMeta(enemyMeta);
                neutral.setItemMeta(neutralMeta);

                // Separator pane with damage 15, the value legacyMaterialColorID gives for black,
                // matching the black pane of the newer branch. Its name is a single space, so it
                // equals no relation name and a click on it changes nothing.
                ItemStack separator = new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)15);
                ItemMeta separatorMeta = separator.getItemMeta();
                separatorMeta.setDisplayName(" ");
                separator.setItemMeta(separatorMeta);

                // Layout in three rows of nine. Slots 0 to 9 fill the top row and the first middle
                // slot. Relation blocks sit at 10, 11, 13, 15 and 16, with separators at 12 and
                // 14. Slots 17 to 26 fill the last middle slot and the bottom row.
                for(int i = 0; i < 10; i++){
                    gui.setItem(i, separator);
                }
                gui.setItem(10, member);
                gui.setItem(11, ally);
                gui.setItem(12, separator);
                gui.setItem(13, truce);
                gui.setItem(14, separator);
                gui.setItem(15, enemy);
                gui.setItem(16, neutral);
                for(int i = 17; i < 27; i++){
                    gui.setItem(i, separator);
                }
                // Opening the new inventory replaces whatever the player had open, including the
                // previous copy of this menu when it is redrawn after a toggle.
                player.openInventory(gui);

            }
        }
        else {

            //      Creating and naming the inventory
            gui = Bukkit.createInventory(null, 27, ChatColor.translateAlternateColorCodes('&', this.main.fileconf.getString("gui_title")));

            // Newer branch: each color is its own material, so no damage value is passed, and an
            // unrecognised color yields DEAD_BUSH instead of glass.
            member = new ItemStack(material(RelationTPA.getGlassColor(this.main.config.getString("rel_color_member"))));
            ally = new ItemStack(material(RelationTPA.getGlassColor(this.main.config.getString("rel_color_ally"))));
            truce = new ItemStack(material(RelationTPA.getGlassColor(this.main.config.getString("rel_color_truce"))));
            enemy = new ItemStack(material(RelationTPA.getGlassColor(this.main.config.getString("rel_color_enemy"))));
            neutral = new ItemStack(material(RelationTPA.getGlassColor(this.main.config.getString("rel_color_neutral"))));

            ItemMeta memberMeta = member.getItemMeta();
            ItemMeta allyMeta = ally.getItemMeta();
            ItemMeta truceMeta = truce.getItemMeta();
            ItemMeta enemyMeta = enemy.getItemMeta();
            ItemMeta neutralMeta = neutral.getItemMeta();

            List<String> allowed = new ArrayList<String>();
            List<String> disallowed = new ArrayList<String>();

            allowed.add(ChatColor.translateAlternateColorCodes('&', this.main.fileconf.getString("gui_comp_line_allowed")));
            allowed.add(ChatColor.translateAlternateColorCodes('&', this.main.fileconf.getString("gui_comp_line_universal")));
            disallowed.add(ChatColor.translateAlternateColorCodes('&', this.main.fileconf.getString("gui_comp_line_disallowed")));
            disallowed.add(ChatColor.translateAlternateColorCodes('&', this.main.fileconf.getString("gui_comp_line_universal")));

            // Same glint, name and lore rules as the legacy branch; the names must stay identical
            // to those guiInteract builds.
            if (this.main.memberMap.get(player)) {
                memberMeta.addEnchant(Enchantment.ARROW_DAMAGE, 1, false);
                memberMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

                memberMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sMember&7", this.main.config.getString("rel_color_member"))));
                memberMeta.setLore(allowed);
            } else {
                memberMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sMember&7", this.main.config.getString("rel_color_member"))));
                memberMeta.setLore(disallowed);
            }

            if (this.main.allyMap.get(player)) {
                allyMeta.addEnchant(Enchantment.ARROW_DAMAGE, 2, false);
                allyMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

                allyMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sAlly&7", this.main.config.getString("rel_color_ally"))));
                allyMeta.setLore(allowed);
            } else {
                allyMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sAlly&7", this.main.config.getString("rel_color_ally"))));
                allyMeta.setLore(disallowed);
            }

            if (this.main.truceMap.get(player)) {
                truceMeta.addEnchant(Enchantment.ARROW_DAMAGE, 3, false);
                truceMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

                truceMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sTruce&7", this.main.config.getString("rel_color_truce"))));
                truceMeta.setLore(allowed);
            } else {
                truceMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sTruce&7", this.main.config.getString("rel_color_truce"))));
                truceMeta.setLore(disallowed);
            }

            if (this.main.enemyMap.get(player)) {
                enemyMeta.addEnchant(Enchantment.ARROW_DAMAGE, 4, false);
                enemyMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

                enemyMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sEnemy&7", this.main.config.getString("rel_color_enemy"))));
                enemyMeta.setLore(allowed);
            } else {
                enemyMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sEnemy&7", this.main.config.getString("rel_color_enemy"))));
                enemyMeta.setLore(disallowed);
            }

            if (this.main.neutralMap.get(player)) {
                neutralMeta.addEnchant(Enchantment.ARROW_DAMAGE, 5, false);
                neutralMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

                neutralMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sNeutral&7", this.main.config.getString("rel_color_neutral"))));
                neutralMeta.setLore(allowed);
            } else {
                neutralMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.format("%sNeutral&7", this.main.config.getString("rel_color_neutral"))));
                neutralMeta.setLore(disallowed);
            }

            member.setItemMeta(memberMeta);
            ally.setItemMeta(allyMeta);
            truce.setItemMeta(truceMeta);
            enemy.setItemMeta(enemyMeta);
            neutral.setItemMeta(neutralMeta);

            // Black pane given by its own material, so this branch needs no damage value for the
            // separator.
            ItemStack separator = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
            ItemMeta separatorMeta = separator.getItemMeta();
            separatorMeta.setDisplayName(" ");
            separator.setItemMeta(separatorMeta);

            // Same slot layout as the legacy branch, so both versions put each relation in the
            // same slot.
            for (int i = 0; i < 10; i++) {
                gui.setItem(i, separator);
            }
            gui.setItem(10, member);
            gui.setItem(11, ally);
            gui.setItem(12, separator);
            gui.setItem(13, truce);
            gui.setItem(14, separator);
            gui.setItem(15, enemy);
            gui.setItem(16, neutral);
            for (int i = 17; i < 27; i++) {
                gui.setItem(i, separator);
            }
            player.openInventory(gui);
        }
    }

    /**
     * Maps a color name from getGlassColor to its glass material. Keys must match exactly, e.g.
     * "lightblue" and not "light_blue". A null color would throw NullPointerException at the
     * switch.
     */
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
            case "gray": return Material.GRAY_STAINED_GLASS;
            case "lime": return Material.LIME_STAINED_GLASS;
            case "lightblue": return Material.LIGHT_BLUE_STAINED_GLASS;
            case "magenta": return Material.MAGENTA_STAINED_GLASS;
            case "yellow": return Material.YELLOW_STAINED_GLASS;
            case "white": return Material.WHITE_STAINED_GLASS;
        }
        return Material.DEAD_BUSH;
    }
    /**
     * Maps the same color names to legacy damage values for the stained-glass material. Any other
     * name falls back to 1, the same value listed for orange.
     */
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
