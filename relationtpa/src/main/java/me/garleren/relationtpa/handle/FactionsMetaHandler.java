/*
 * Connects the Factions plugin to this plugin: it finds the faction relation between two players,
 * picks a configured colour string for a relation, and checks whether a player's stored settings
 * permit that relation. When factions support is reported disabled, the relation lookup returns
 * null and colours fall back to the default config entry.
 */
package me.garleren.relationtpa.handle;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.struct.Relation;

import me.garleren.relationtpa.FaRelation;
import me.garleren.relationtpa.FacEnabled;

import org.bukkit.entity.Player;

public class FactionsMetaHandler {

    private final LogHandler log = LogHandler.getInstance;
    private final StorageHandler storage = StorageHandler.getInstance;
    private final PlayerDataHandler data = PlayerDataHandler.getInstance;
    private final FacEnabled facEnabled = new FacEnabled();

    public Relation getPlayerToPlayerRelation(Player player, Player target) {

        // Callers get null instead of a relation when factions support is off.
        if (!facEnabled.isEnabled()) {
            return null;
        }

        FPlayer fPlayer1 = FPlayers.getInstance().getByPlayer(player);
        FPlayer fPlayer2 = FPlayers.getInstance().getByPlayer(target);

        Faction fac1 = fPlayer1.getFaction();
        Faction fac2 = fPlayer2.getFaction();

        return fac1.getRelationTo(fac2);

    }

    public String getRelationColor(Relation relation) {
        if (facEnabled.isEnabled()) {
            // Checks run from member through enemy and the first match wins; any other relation,
            // such as neutral, gets the neutral colour.
            if (relation.isMember()) return storage.getConfigEntry("rel_color_member");
            if (relation.isAlly()) return storage.getConfigEntry("rel_color_ally");
            if (relation.isTruce()) return storage.getConfigEntry("rel_color_truce");
            if (relation.isEnemy()) return storage.getConfigEntry("rel_color_enemy");
            return storage.getConfigEntry("rel_color_neutral");
        } else {
            return storage.getConfigEntry("default_color");
        }
    }

    public boolean playerAllowsRelation(Player player, Player other) {
        // The relation is measured from player toward other, mapped to the plugin's own enum, then
        // looked up in player's stored allowances by UUID.
        return data.allowsRelation(player.getUniqueId(), convertRelationToPluginType(getPlayerToPlayerRelation(player, other)));
    }

    private FaRelation convertRelationToPluginType(Relation relation) {

        // A relation that matches none of the five checks maps to null.
        if (relation.isMember()) return FaRelation.MEMBER;
        if (relation.isAlly()) return FaRelation.ALLY;
        if (relation.isTruce()) return FaRelation.TRUCE;
        if (relation.isEnemy()) return FaRelation.ENEMY;
        if (relation.isNeutral()) return FaRelation.NEUTRAL;

        return null;
    }

}
