/*
 * Opens the plugin's GUI for a player who runs the command and holds relationtpa.gui; console
 * senders and players without the permission get no reply.
 */
package me.garleren.relationtpa.gui;

import me.garleren.relationtpa.RelationTPA;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TPRExec implements CommandExecutor {

    private RelationTPA main;

    public TPRExec(RelationTPA main) {
        this.main = main;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        if (commandSender instanceof Player) {

            Player player = (Player) commandSender;
            if (player.hasPermission("relationtpa.gui")) {
                new GUI(player, main);
            }
        }
        // Returning true on every path keeps Bukkit from printing the command's usage text.
        return true;
    }
}
