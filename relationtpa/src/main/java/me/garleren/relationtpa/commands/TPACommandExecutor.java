/*
 * Handles the player command that opens a teleport request of the kind given to the constructor.
 * It checks in turn that the sender is a player, holds relationtpa.tpa, gave a target name, has no
 * request already waiting or queued, and named an online player who is not themself unless
 * do_not_change is set; each failed check answers with a configured message. When the shared
 * faction flag is on, the receiver's relation settings decide whether the request goes through;
 * otherwise it always does. A passing request sends the request messages, then queues sender,
 * receiver and type in the shared teleportation handler.
 */
package me.garleren.relationtpa.commands;

import java.util.HashMap;
import java.util.Map;

import me.garleren.relationtpa.FacEnabled;
import me.garleren.relationtpa.TPType;
import me.garleren.relationtpa.handle.FactionsMetaHandler;
import me.garleren.relationtpa.handle.LogHandler;
import me.garleren.relationtpa.handle.MessagesHandler;
import me.garleren.relationtpa.handle.StorageHandler;
import me.garleren.relationtpa.handle.TeleportationHandler;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TPACommandExecutor implements CommandExecutor {
    private final LogHandler log = LogHandler.getInstance;
    private final FactionsMetaHandler fMeta = new FactionsMetaHandler();
    private final StorageHandler storage = StorageHandler.getInstance;
    private final FacEnabled facEnabled = new FacEnabled();
    private final TeleportationHandler tpHandler = TeleportationHandler.getInstance;
    private final MessagesHandler msg = new MessagesHandler();

    /**
     * Fixed per executor instance, so one registered command always opens one request kind.
     */
    private TPType type;

    public TPACommandExecutor(TPType type) {
        this.type = type;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        if (commandSender instanceof Player) {
            final var sender = ((Player) commandSender);
            if (sender.hasPermission("relationtpa.tpa")) {
                if (args.length >= 1) { //Command is entered correctly
                    //check if user already sent a request
                    if (tpHandler.senderInWaiting(sender) || tpHandler.senderInQueue(sender)) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry("already_open")));
                    } else {
                        // Bukkit.getPlayer returns null when no online player matches the name, so
                        // the null test must come before isOnline.
                        if (Bukkit.getPlayer(args[0]) != null && Bukkit.getPlayer(args[0]).isOnline()) {
                            final var receiver = Bukkit.getPlayer(args[0]);

                            //check if tries to send to self
                            if (sender.getUniqueId().equals(receiver.getUniqueId()) && !storage.getConfigEntryBool("do_not_change")) {
                                sender.sendMessage(message("cannot_self"));
                                return true;
                            }

                            // Reads the static flag shared through FacEnabled, so its value is
                            // whatever was last set anywhere.
                            if (facEnabled.isEnabled()) { //Use faction api
                                //check if player blocks your faction relation
                                if (fMeta.playerAllowsRelation(receiver, sender)) {
                                    // Messages go out before the request is queued, so both
                                    // players are told before the handler holds the entry.
                                    msg.sendTPRequestMessages(sender, receiver, type);
                                    tpHandler.addPlayerRequestToQueue(sender, receiver, type);
                                } else {
                                    msg.sendTPNotAllowedMessage(sender, receiver, type);
                                }
                            } else { //Faction api disabled
                                msg.sendTPRequestMessages(sender, receiver, type);
                                tpHandler.addPlayerRequestToQueue(sender, receiver, type);
                            }

                        } else {
                            sender.sendMessage(message("player_not_found"));
                        }
                    }
                } else {
                    sender.sendMessage(message("missing_arguments"));
                }

            } else {
                sender.sendMessage(message("not_allowed"));
            }


        } else {
            // Console senders get only a log line, and no request is made.
            log.info("This cannot be used in console");
        }
        // Every branch returns true, so Bukkit never adds its usage text.
        return true;
    }

    private String message(String path) {
        return ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry(path));
    }

    /**
     * Colour codes are translated first, then each placeholder key is replaced in the map's
     * iteration order.
     */
    private String message(String path, HashMap<String, String> replacements) {
        String msg = ChatColor.translateAlternateColorCodes('&', storage.getMessagesEntry(path));
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            msg = msg.replace(entry.getKey(), entry.getValue());
        }
        return msg;
    }

}
