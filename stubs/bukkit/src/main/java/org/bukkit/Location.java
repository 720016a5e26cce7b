// Stand-in for the Bukkit API (Spigot 1.13): only the members RelationTPA calls, backed by standin.server.
package org.bukkit;

import org.bukkit.block.Block;

import standin.server.StandInBlock;

public class Location {
    private final double x;
    private final double y;
    private final double z;

    /**
     * Has no world, unlike Bukkit's Location, whose constructor takes the world first.
     */
    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Block getBlock() {
        return new StandInBlock(getBlockX(), getBlockY(), getBlockZ());
    }
}
