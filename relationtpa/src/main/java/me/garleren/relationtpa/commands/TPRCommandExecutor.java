/*
 * Handles a player command that shows the relation preference messages. A player sender must pass
 * the factions check and then hold one of two permissions before RelationPrefsHandler.sendMessages
 * sends them. Each failed check instead sends a configured message with its '&' colour codes
 * translated.
 */
package me.garleren.relationtpa.commands;

import me.garleren.relationtpa.FacEnabled;
import me.garleren.relationtpa.handle.FactionsMetaHandler;
import me.garleren.relationtpa.handle.LogHandler;
import me.garleren.relationtpa.handle.RelationPrefsHandler;
import me.garleren.relationtpa.handle.StorageHandler;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Player command that shows the relation preference messages. It needs the factions integration to
 * be enabled.
 */
public class TPRCommandExecutor implements CommandExecutor {

    private final LogHandler log = LogHandler.getInstance;
    private final FactionsMetaHandler fMeta = new FactionsMetaHandler();
    private final StorageHandler storage = StorageHandler.getInstance;
    private final FacEnabled facEnabled = new FacEnabled();
    private final RelationPrefsHandler rel = new RelationPrefsHandler();

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        if (commandSender instanceof Player) {

            Player player = (Player) commandSender;

            // isEnabled is asked on each command, not once when the executor is built.
            if (facEnabled.isEnabled()) {

                // Either permission is enough to see the preferences.
                if (player.hasPermission("relationtpa.prefs") || player.hasPermission("relationtpa.gui")) {

                    rel.sendMessages(player);

                } else {

                    // The text comes from the messages entry not_allowed, and its '&' codes become
                    // colours before sending.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("not_allowed")));

                }

            } else {

                // The factions check comes first, so while it is off even players with permission
                // see only this message.
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("not_available")));

            }

        } else {

            // Console and other non-player senders get only a log line and no reply.
            log.info("Thats a player-only command");

        }

        // Every path, including the one that sends the preferences, returns false.
        return false;
    }

}
