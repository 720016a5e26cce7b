/*
 * Lets the receiver of a pending teleport request decline it by naming its sender. It uses the
 * same permission, argument, player and sender-receiver pair checks as accepting. On a match the
 * handler records the decline and a TeleportationDeclined event with both players is fired; unlike
 * acceptance, no request type is read for the event.
 */
package me.garleren.relationtpa.commands;

import java.util.List;

import me.garleren.relationtpa.handle.StorageHandler;
import me.garleren.relationtpa.handle.TeleportationHandler;
import me.garleren.relationtpa.pluginevents.TeleportationDeclined;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TPDeclineCommandExecutor implements CommandExecutor {
    private final TeleportationHandler tpHandler = TeleportationHandler.getInstance;
    private final StorageHandler storage = StorageHandler.getInstance;
    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Non-player senders get no reply.
        if (commandSender instanceof Player) {
            final var receiver = (Player) commandSender;
            if (receiver.hasPermission("relationtpa.tpa")) {
                if (args.length > 0) {
                    // A null here means no online player has the given name.
                    if (Bukkit.getPlayer(args[0]) != null) {
                        final var sender = Bukkit.getPlayer(args[0]);
                        // The request must be from that player to this one, not to someone else.
                        if (tpHandler.senderInQueue(sender) && tpHandler.getTypeByList(List.of(sender, receiver)) != null) {
                            // The handler is told first, then the event fires with the same two
                            // players.
                            tpHandler.receiverDeclined(sender, receiver);
                            Bukkit.getPluginManager().callEvent(new TeleportationDeclined(sender, receiver));
                        } else {
                            receiver.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("req_not_found")));
                        }
                    } else {
                        receiver.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("player_not_found")));
                    }
                } else {
                    receiver.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("missing_arguments")));
                }
            } else {
                receiver.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("not_allowed")));
            }
        }
        // Always true, so Bukkit never adds its usage text.
        return true;
    }
}
