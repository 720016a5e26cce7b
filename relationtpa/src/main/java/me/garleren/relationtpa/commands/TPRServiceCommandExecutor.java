/*
 * Lets a player switch one of five relation preferences (member, ally, truce, enemy or neutral)
 * through a three-argument command. The sender must be a player, the factions integration must be
 * on, the player needs relationtpa.prefs, and the first argument must equal their own UUID. The
 * third argument is parsed as a boolean and stored in the shared PlayerRelationCache under the
 * sender's UUID, through the setter for the named relation. The change is confirmed with the
 * rel_changed message, whose placeholders are filled from config. Every path returns false.
 */
package me.garleren.relationtpa.commands;

import java.util.UUID;

import me.garleren.relationtpa.FacEnabled;
import me.garleren.relationtpa.handle.LogHandler;
import me.garleren.relationtpa.handle.PlayerRelationCache;
import me.garleren.relationtpa.handle.StorageHandler;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Sets one relation preference for the sender. The arguments are the sender's UUID, a relation
 * name and a true/false value.
 */
public class TPRServiceCommandExecutor implements CommandExecutor {

    /**
     * This is the shared instance from getInstance, so a preference set here is held in the same
     * cache object that any other user of getInstance reads.
     */
    private final PlayerRelationCache cache = PlayerRelationCache.getInstance;
    private final StorageHandler storage = StorageHandler.getInstance;
    private final FacEnabled facEnabled = new FacEnabled();
    private final LogHandler log = LogHandler.getInstance;

    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Non-player senders skip everything and reach the final return, with no reply and no log
        // line.
        if (commandSender instanceof Player) {

            Player player = (Player) commandSender;

            // While the factions integration is off, nothing is changed and no message is sent.
            if (!facEnabled.isEnabled()) return false;

            // Any other argument count, or lacking relationtpa.prefs, ends without a message.
            if (args.length == 3 && player.hasPermission("relationtpa.prefs")) {

                // The UUID must be the sender's own, so a player can change only their own
                // preferences.
                if (args[0].equals(player.getUniqueId().toString())) {

                    // The UUID is taken from the player rather than parsed from args[0]. After the
                    // check above both name the same UUID, so the user's text never has to be
                    // parsed as a UUID.
                    UUID playerUUID = player.getUniqueId();

                    // Only "true", in any letter case, gives true. Every other text, such as "yes"
                    // or "1", gives false.
                    Boolean allowed = Boolean.valueOf(args[2]);
                    // Both are assigned exactly once in the branch below, before any message is
                    // built, and every relation case reuses them.
                    final String statusColor;
                    final String status;

                    // Example: args[2] "TRUE" gives true, the colour "&a" and the allowed_comp
                    // text, while "false" or "off" gives "&c" and the not_allowed_comp text.
                    if (allowed) {
                        statusColor = "&a";
                        status = storage.getConfigEntry("allowed_comp");
                    } else {
                        statusColor = "&c";
                        status = storage.getConfigEntry("not_allowed_comp");
                    }

                    if (allowed != null) {

                        // Relation names are matched case-sensitively. An unknown name changes
                        // nothing and sends no message.
                        switch (args[1]) {

                            // Example: the args "<own uuid> member true" call
                            // setAllowsMembers(uuid, true), then send rel_changed with {rel} as
                            // Member, {relcolor} from rel_color_member, {statuscolor} as "&a" and
                            // {status} from allowed_comp.
                            case "member":
                                cache.setAllowsMembers(playerUUID, allowed);
                                // Placeholders are replaced before colour translation, so the '&'
                                // codes from config and from statusColor also become colours.
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        storage.getMessagesEntry("rel_changed")
                                                .replace("{relcolor}", storage.getConfigEntry("rel_color_member"))
                                                .replace("{rel}", "Member")
                                                .replace("{statuscolor}", statusColor)
                                                .replace("{status}", status)
                                ));
                                // Each handled case returns at once, so one command changes
                                // exactly one relation and sends one message.
                                return false;

                            case "ally":
                                // This follows the same flow as the member case, with the ally
                                // setter, the label Ally and rel_color_ally.
                                cache.setAllowsAllies(playerUUID, allowed);
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        storage.getMessagesEntry("rel_changed")
                                                .replace("{relcolor}", storage.getConfigEntry("rel_color_ally"))
                                                .replace("{rel}", "Ally")
                                                .replace("{statuscolor}", statusColor)
                                                .replace("{status}", status)
                                ));
                                return false;

                            case "truce":
                                // The truce case uses the truce setter, the label Truce and
                                // rel_color_truce.
                                cache.setAllowsTruces(playerUUID, allowed);
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        storage.getMessagesEntry("rel_changed")
                                                .replace("{relcolor}", storage.getConfigEntry("rel_color_truce"))
                                                .replace("{rel}", "Truce")
                                                .replace("{statuscolor}", statusColor)
                                                .replace("{status}", status)
                                ));
                                return false;

                            case "enemy":
                                // The enemy case uses the enemy setter, the label Enemy and
                                // rel_color_enemy.
                                cache.setAllowsEnemies(playerUUID, allowed);
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        storage.getMessagesEntry("rel_changed")
                                                .replace("{relcolor}", storage.getConfigEntry("rel_color_enemy"))
                                                .replace("{rel}", "Enemy")
                                                .replace("{statuscolor}", statusColor)
                                                .replace("{status}", status)
                                ));
                                return false;

                            case "neutral":
                                // The neutral case uses the neutral setter, the label Neutral and
                                // rel_color_neutral.
                                cache.setAllowsNeutrals(playerUUID, allowed);
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        storage.getMessagesEntry("rel_changed")
                                                .replace("{relcolor}", storage.getConfigEntry("rel_color_neutral"))
                                                .replace("{rel}", "Neutral")
                                                .replace("{statuscolor}", statusColor)
                                                .replace("{status}", status)
                                ));
                                return false;

                        }

                    }

                }

            }

        }

        // This is reached, without any message, for a non-player sender, a wrong argument count, a
        // missing permission, a UUID other than the sender's, or an unknown relation name.
        return false;
    }
}
