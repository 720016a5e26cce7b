package me.garleren.relationtpa.handle;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import me.garleren.relationtpa.FacEnabled;

import org.bukkit.entity.Player;

public class PlayerMetaHandler {
    // Variables used
    private final StorageHandler storage = StorageHandler.getInstance;
    // Only needed for Factions
    private final FacEnabled facEnabled = new FacEnabled();

    // Get the player's name
    public String getSenderName(Player player, boolean useDisplayName) {
        // Make sure to not reveal names
        if (storage.getConfigEntryBool("do_not_change")) {
            // With do_not_change on, a fixed placeholder replaces the name regardless of
            // useDisplayName.
            return "SENDER";
        } else {
            // Should message show display name or normal Minecraft username?
            if (storage.getConfigEntryBool("player_placeholder_shows_display_name") && useDisplayName) {
                // The display name is used only when both the config option and the argument ask
                // for it.
                return player.getDisplayName();
            } else {
                return player.getName();
            }
        }
    }
    /**
     * Same rules as getSenderName, with RECEIVER as the placeholder.
     */
    public String getReceiverName(Player player, boolean useDisplayName) {
        // Make sure to not reveal names
        if (storage.getConfigEntryBool("do_not_change")) {
            return "RECEIVER";
        } else {
            // Should message show display name or normal Minecraft username?
            if (storage.getConfigEntryBool("player_placeholder_shows_display_name") && useDisplayName) {
                return player.getDisplayName();
            } else {
                return player.getName();
            }
        }
    }

    // Needed for factions
    public String getFactionRankTag(Player player) {
        // Only do this if facEnabled is true
        if (facEnabled.isEnabled()) {
            // Faction lookups run only when faction support is enabled. Otherwise an empty string
            // is returned, so callers can insert the result as it is.
            FPlayer fPlayer = FPlayers.getInstance().getByPlayer(player);
            return fPlayer.getRolePrefix();
        } else {
            return "";
        }
    }
    public String getFactionName(Player player) {
        // Only do this if facEnabled is true
        if (facEnabled.isEnabled()) {
            FPlayer fPlayer = FPlayers.getInstance().getByPlayer(player);
            Faction faction = fPlayer.getFaction();
            return faction.getTag();
        } else {
            return "";
        }
    }
}
