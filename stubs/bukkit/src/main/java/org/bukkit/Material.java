// Stand-in for the Bukkit API (Spigot 1.13): only the members RelationTPA calls, backed by standin.server.
package org.bukkit;

public enum Material {
    BLACK_STAINED_GLASS, BLUE_STAINED_GLASS, GREEN_STAINED_GLASS, CYAN_STAINED_GLASS, RED_STAINED_GLASS,
    PURPLE_STAINED_GLASS, ORANGE_STAINED_GLASS, LIGHT_GRAY_STAINED_GLASS, GRAY_STAINED_GLASS, LIME_STAINED_GLASS,
    LIGHT_BLUE_STAINED_GLASS, MAGENTA_STAINED_GLASS, YELLOW_STAINED_GLASS, WHITE_STAINED_GLASS,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, DEAD_BUSH;

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
