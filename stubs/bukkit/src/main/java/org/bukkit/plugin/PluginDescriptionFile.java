// Stand-in for the Bukkit API (Spigot 1.13): only the members RelationTPA calls, backed by standin.server.
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;

    /**
     * Bukkit reads plugin.yml itself and rejects a missing name or main; this stub stores whatever
     * values it is given.
     */
    public PluginDescriptionFile(String name, String version, String main, List<String> authors,
                                 List<String> softDepend, Map<String, Map<String, Object>> commands) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.authors = authors;
        this.softDepend = softDepend;
        this.commands = commands;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}
