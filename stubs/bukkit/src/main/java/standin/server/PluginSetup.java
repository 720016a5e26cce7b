// Stand-in server (not Bukkit): what the server hands a plugin before its main class is constructed.
package standin.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public record PluginSetup(PluginDescriptionFile description, File dataFolder, Map<String, PluginCommand> commands) {
    private static final ThreadLocal<PluginSetup> PENDING = new ThreadLocal<>();

    /**
     * Called by JavaPlugin's constructor: gives the description, data folder and commands of the
     * plugin that the server is constructing now.
     */
    public static PluginSetup current(Plugin plugin) {
        PluginSetup setup = PENDING.get();
        if (setup == null) {
            throw new IllegalStateException("A plugin is constructed by the server that loads it");
        }
        setup.description.getCommands().forEach((name, values) -> {
            Map<String, Object> v = values == null ? Map.of() : values;
            List<String> aliases = new ArrayList<>();
            if (v.get("aliases") instanceof List<?> list) {
                list.forEach(a -> aliases.add(String.valueOf(a).toLowerCase()));
            } else if (v.get("aliases") != null) {
                aliases.add(String.valueOf(v.get("aliases")).toLowerCase());
            }
            String usage = v.get("usage") == null ? "" : String.valueOf(v.get("usage"));
            setup.commands.put(name.toLowerCase(), new PluginCommand(name, aliases, usage));
        });
        return setup;
    }

    static <T> T construct(PluginSetup setup, Callable<T> constructor) throws Exception {
        PENDING.set(setup);
        try {
            return constructor.call();
        } finally {
            PENDING.remove();
        }
    }
}
