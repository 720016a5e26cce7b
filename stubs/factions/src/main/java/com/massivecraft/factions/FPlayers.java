// Stand-in for the Factions plugin API: only the members RelationTPA calls, backed by standin.factions.
package com.massivecraft.factions;

import org.bukkit.entity.Player;

public abstract class FPlayers {
    private static FPlayers instance;

    protected FPlayers() {
        instance = this;
    }

    public static FPlayers getInstance() {
        return instance;
    }

    public abstract FPlayer getByPlayer(Player player);
}
