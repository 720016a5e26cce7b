// Stand-in for the Bukkit API (Spigot 1.13): only the members RelationTPA calls, backed by standin.server.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    String getDisplayName();

    boolean isOnline();

    @Override
    Spigot spigot();

    class Spigot extends CommandSender.Spigot {
    }
}
