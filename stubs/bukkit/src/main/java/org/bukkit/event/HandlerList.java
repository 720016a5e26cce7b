// Stand-in for the Bukkit API (Spigot 1.13): only the members RelationTPA calls, backed by standin.server.
package org.bukkit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class HandlerList {
    private final List<Registered> registered = new CopyOnWriteArrayList<>();

    /**
     * Takes a plain handler with no priority, unlike Bukkit, which registers a RegisteredListener.
     */
    public void register(Plugin plugin, Consumer<Event> handler) {
        registered.add(new Registered(plugin, handler));
    }

    public void unregister(Plugin plugin) {
        registered.removeIf(r -> r.plugin() == plugin);
    }

    public List<Registered> getRegisteredListeners() {
        return registered;
    }

    public record Registered(Plugin plugin, Consumer<Event> handler) {
    }
}
