/*
 * Refreshes the plugin's settings when /tpareload runs and then confirms in colour. The console
 * may always run it. A player without the permission gets the not_allowed text from the messages
 * loaded earlier.
 */
package me.garleren.relationtpa;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /tpareload. It reloads config.yml into config and messages.yml into fileconf.
 */
public class TPAReloadExec implements CommandExecutor {
    private RelationTPA main;

    public TPAReloadExec(RelationTPA relationTPA) {
        this.main = relationTPA;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The console may always reload; a player needs relationtpa.reload.
        if (!(commandSender instanceof Player) || commandSender.hasPermission("relationtpa.reload")) {
            main.reloadConfig();
            // reloadConfig refreshes only what getConfig returns. The cached config field that
            // other handlers read keeps the old copy until it is reassigned here.
            main.config = main.getConfig();
            main.fileconf = YamlConfiguration.loadConfiguration(main.msgyml);
            commandSender.sendMessage(ChatColor.AQUA + "Relation" + ChatColor.YELLOW + "TPA" + ChatColor.GRAY + " reloaded config.yml and messages.yml");
        } else {
            // The refusal text comes from the fileconf already loaded, so a refused player sees
            // edited messages only after some allowed reload has run.
            commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', main.fileconf.getString("not_allowed")));
        }
        // Returning true in every case keeps the server from printing the command's usage line.
        return true;
    }
}
