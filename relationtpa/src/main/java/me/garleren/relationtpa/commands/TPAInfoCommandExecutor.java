/*
 * Reports the plugin author and version, read from the plugin description, to a player holding
 * relationtpa.info, or to the log when run from the console.
 */
package me.garleren.relationtpa.commands;

import me.garleren.relationtpa.RelationTPA;
import me.garleren.relationtpa.handle.LogHandler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TPAInfoCommandExecutor implements CommandExecutor {
    private final LogHandler log = LogHandler.getInstance;
    private final RelationTPA main = RelationTPA.getInstance;
    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (commandSender instanceof Player) {
            final var player = (Player) commandSender;
            // Players without the permission get no reply at all.
            if (player.hasPermission("relationtpa.info")) {
                player.sendMessage("RelationTPA by sampleauthor");
                player.sendMessage("Version: " + main.getDescription().getVersion());
            }
        } else {
            log.info("RelationTPA by sampleauthor");
            log.info("Version: " + main.getDescription().getVersion());
        }
        // Returning false makes Bukkit also send the command's usage text after the info lines.
        return false;
    }
}
