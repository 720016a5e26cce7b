// Stand-in for the Bukkit API (Spigot 1.13): only the members RelationTPA calls, backed by standin.server.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment ARROW_DAMAGE = new Enchantment("power") { };
    private final String key;

    protected Enchantment(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
