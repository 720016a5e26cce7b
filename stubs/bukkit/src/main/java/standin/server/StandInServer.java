// Stand-in server (not Bukkit): loads plugins from plugin.yml, runs their commands, events and
// tasks, and holds the online players. Tests drive it through this class; Console reads its lines.
package standin.server;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    private final boolean echo;
    private final PrintStream originalOut = System.out;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginClassLoader> loaders = new HashMap<>();
    private final Map<JavaPlugin, Map<String, PluginCommand>> pluginCommands = new HashMap<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Set<String>> granted = new HashMap<>();
    private final Set<HandlerList> handlerLists = new HashSet<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private final CommandSender console = new ConsoleSender();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            emit("[" + record.getLevel() + "] " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private Handler[] rootHandlers;
    private long currentTick;
    private int nextTaskId = 1;

    private StandInServer(File folder, boolean echo) {
        this.folder = folder;
        this.echo = echo;
    }

    /**
     * Starts a server in the folder: every plugin file (a jar, or a folder with plugin.yml at its
     * top) is loaded first, then each is enabled, a plugin after those it softdepends on.
     */
    public static StandInServer start(File folder, List<File> pluginFiles, boolean echo) {
        StandInServer server = new StandInServer(folder, echo);
        Bukkit.setServer(server);
        Logger root = Logger.getLogger("");
        server.rootHandlers = root.getHandlers();
        for (Handler handler : server.rootHandlers) {
            root.removeHandler(handler);
        }
        root.addHandler(server.logHandler);
        System.setOut(new PrintStream(new LineStream(server), true, StandardCharsets.UTF_8));
        for (File file : pluginFiles) {
            try {
                server.load(file);
            } catch (Exception e) {
                server.emit("[SEVERE] Could not load " + file + ": " + e);
            }
        }
        for (JavaPlugin plugin : server.enableOrder()) {
            try {
                server.emit("[INFO] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
                plugin.setEnabled(true);
            } catch (Throwable e) {
                server.emit("[SEVERE] Error occurred while enabling " + plugin.getName() + ": " + e);
                e.printStackTrace();
                server.disablePlugin(plugin);
            }
        }
        return server;
    }

    private void load(File file) throws Exception {
        Map<String, Object> yml;
        if (file.isDirectory()) {
            yml = new Yaml().load(Files.readString(new File(file, "plugin.yml").toPath()));
        } else {
            try (ZipFile zip = new ZipFile(file); InputStream in = zip.getInputStream(zip.getEntry("plugin.yml"))) {
                yml = new Yaml().load(in);
            }
        }
        List<String> authors = new ArrayList<>();
        if (yml.get("author") != null) {
            authors.add(String.valueOf(yml.get("author")));
        }
        if (yml.get("authors") instanceof List<?> list) {
            list.forEach(a -> authors.add(String.valueOf(a)));
        }
        List<String> softDepend = new ArrayList<>();
        if (yml.get("softdepend") instanceof List<?> list) {
            list.forEach(a -> softDepend.add(String.valueOf(a)));
        }
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> commands = yml.get("commands") instanceof Map<?, ?> map
                ? (Map<String, Map<String, Object>>) map : new LinkedHashMap<>();
        String name = String.valueOf(yml.get("name"));
        PluginDescriptionFile description = new PluginDescriptionFile(name, String.valueOf(yml.get("version")),
                String.valueOf(yml.get("main")), authors, softDepend, commands);
        PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL(), description);
        Class<?> main = Class.forName(description.getMain(), true, loader);
        File dataFolder = new File(folder, "plugins/" + name);
        PluginSetup setup = new PluginSetup(description, dataFolder, new LinkedHashMap<>());
        JavaPlugin plugin = PluginSetup.construct(setup, () -> (JavaPlugin) main.getDeclaredConstructor().newInstance());
        plugins.put(name, plugin);
        pluginCommands.put(plugin, setup.commands());
        loaders.put(name, loader);
    }

    private List<JavaPlugin> enableOrder() {
        List<JavaPlugin> order = new ArrayList<>();
        List<JavaPlugin> left = new ArrayList<>(plugins.values());
        while (!left.isEmpty()) {
            JavaPlugin next = left.stream()
                    .filter(p -> p.getDescription().getSoftDepend().stream().noneMatch(d -> left.stream().anyMatch(o -> o.getName().equals(d))))
                    .findFirst().orElse(left.get(0));
            left.remove(next);
            order.add(next);
        }
        return order;
    }

    // ---- the operations of the console and of tests

    public StandInPlayer join(String name) {
        StandInPlayer player = new StandInPlayer(this, name);
        online.put(name.toLowerCase(), player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void op(String name) {
        ops.add(name.toLowerCase());
    }

    public void grant(String name, String permission) {
        granted.computeIfAbsent(name.toLowerCase(), n -> new HashSet<>()).add(permission);
    }

    boolean hasPermission(String name, String permission) {
        // Ops pass every check here and others only what grant gave them; on Bukkit a permission
        // defaulting to false is denied to ops and one defaulting to true is held by everyone.
        return ops.contains(name.toLowerCase()) || granted.getOrDefault(name.toLowerCase(), Set.of()).contains(permission);
    }

    /**
     * The online player of exactly that name (ignoring case), or null.
     */
    public StandInPlayer player(String name) {
        return online.get(name.toLowerCase());
    }

    public void command(String playerName, String line) {
        dispatch(player(playerName), line);
    }

    public void consoleCommand(String line) {
        dispatch(console, line);
    }

    public void move(String name, double x, double y, double z) {
        StandInPlayer player = player(name);
        Location to = new Location(x, y, z);
        // The player ends at to whatever the listeners do; a Bukkit server keeps the player back
        // when PlayerMoveEvent is cancelled and follows a changed destination.
        callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
        player.moveTo(to);
    }

    public void click(String name, int slot) {
        StandInPlayer player = player(name);
        Inventory inventory = player.getOpenInventory();
        callEvent(new InventoryClickEvent(player, inventory, inventory.getItem(slot)));
    }

    public void waitSeconds(double seconds) {
        for (int i = 0; i < Math.round(seconds * 20); i++) {
            tick();
        }
    }

    public void quit(String name) {
        StandInPlayer player = player(name);
        callEvent(new PlayerQuitEvent(player));
        online.remove(name.toLowerCase());
        player.online = false;
    }

    /**
     * Disables every plugin, last enabled first, and gives back System.out and the log handlers.
     */
    public void stop() {
        List<JavaPlugin> order = new ArrayList<>(plugins.values());
        for (int i = order.size() - 1; i >= 0; i--) {
            disablePlugin(order.get(i));
        }
        System.setOut(originalOut);
        Logger root = Logger.getLogger("");
        root.removeHandler(logHandler);
        for (Handler handler : rootHandlers) {
            root.addHandler(handler);
        }
    }

    /**
     * Every line the server printed: log lines, System.out, messages players received, teleports.
     */
    public List<String> output() {
        return output;
    }

    void emit(String line) {
        output.add(line);
        if (echo) {
            originalOut.println(line);
        }
    }

    static String shown(String text) {
        return text.replace('\u00A7', '&');
    }

    static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    static String describe(BaseComponent component) {
        StringBuilder line = new StringBuilder(component.toLegacyText());
        appendClicks(component, line);
        return line.toString();
    }

    private static void appendClicks(BaseComponent component, StringBuilder line) {
        if (component.getClickEvent() != null) {
            line.append(" <click: ").append(component.getClickEvent().getValue()).append('>');
        }
        if (component.getExtra() != null) {
            component.getExtra().forEach(extra -> appendClicks(extra, line));
        }
    }

    private void dispatch(CommandSender sender, String line) {
        // Bukkit also accepts a label prefixed with the plugin's name, as in name:label; here the
        // first word must be the command's name or one of its aliases.
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        String label = words[0].toLowerCase();
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        for (JavaPlugin plugin : plugins.values()) {
            for (PluginCommand command : pluginCommands.get(plugin).values()) {
                if (command.getName().equalsIgnoreCase(label) || command.getAliases().contains(label)) {
                    execute(sender, plugin, command, label, args);
                    return;
                }
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    private void execute(CommandSender sender, JavaPlugin plugin, PluginCommand command, String label, String[] args) {
        if (!plugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + plugin.getName() + " - plugin is disabled.");
            return;
        }
        // No permission from plugin.yml is tested before the executor runs, unlike Bukkit's
        // PluginCommand, which calls testPermission first.
        boolean done = false;
        try {
            done = command.getExecutor() != null && command.getExecutor().onCommand(sender, command, label, args);
        } catch (Throwable e) {
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
            emit("[SEVERE] Unhandled exception executing command '" + label + "' in plugin " + plugin.getName() + ": " + e);
            e.printStackTrace();
            return;
        }
        if (!done && !command.getUsage().isEmpty()) {
            for (String usage : command.getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(usage);
            }
        }
    }

    // ---- Server

    @Override
    public String getBukkitVersion() {
        return "1.13.2-R0.1-SNAPSHOT";
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Player getPlayer(String name) {
        StandInPlayer exact = player(name);
        if (exact != null) {
            return exact;
        }
        // Bukkit picks the prefix match whose name is shortest; this stub returns null as soon as
        // more than one online name starts with the text.
        List<StandInPlayer> starting = online.values().stream()
                .filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase())).toList();
        return starting.size() == 1 ? starting.get(0) : null;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is taken here, whereas Bukkit throws IllegalArgumentException for a size that
        // is not a multiple of 9.
        return new StandInInventory(owner, size, title);
    }

    // ---- PluginManager

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        try {
            emit("[INFO] Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable e) {
            emit("[SEVERE] Error occurred while disabling " + plugin.getName() + ": " + e);
            e.printStackTrace();
        }
        handlerLists.forEach(list -> list.unregister(plugin));
        tasks.removeIf(task -> task.plugin == plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit refuses a plugin that is not enabled here with IllegalPluginAccessException; this
        // stub registers its handlers anyway.
        Set<Method> methods = new HashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            if (method.getAnnotation(EventHandler.class) == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            Class<?> eventClass = method.getParameterTypes()[0];
            HandlerList list = handlerListOf(eventClass);
            method.setAccessible(true);
            // Only the presence of EventHandler is read: its priority and ignoreCancelled are not,
            // so handlers are not ordered or skipped by them as Bukkit does.
            list.register(plugin, event -> {
                if (eventClass.isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            handlerLists.add(list);
        }
    }

    private static HandlerList handlerListOf(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + eventClass.getName()
                + ". Static getHandlerList method required!");
    }

    @Override
    public void callEvent(Event event) {
        for (HandlerList.Registered registered : event.getHandlers().getRegisteredListeners()) {
            if (!registered.plugin().isEnabled()) {
                continue;
            }
            try {
                registered.handler().accept(event);
            } catch (Throwable e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                emit("[SEVERE] Could not pass event " + event.getEventName() + " to " + registered.plugin().getName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }

    // ---- BukkitScheduler: one thread, tasks run as ticks are advanced

    private final class Task implements BukkitTask {
        private final int id = nextTaskId++;
        private final Plugin plugin;
        private final Runnable runnable;
        private final long due;

        private Task(Plugin plugin, Runnable runnable, long delay) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = currentTick + Math.max(0, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay) {
        // Bukkit throws IllegalPluginAccessException with this text; this stub throws
        // IllegalStateException instead, so a catch for the Bukkit type will not see it.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, runnable, delay);
        tasks.add(task);
        return task;
    }

    /**
     * Advances one tick and runs every task due by then, including tasks that those tasks
     * schedule for this same tick.
     */
    public void tick() {
        currentTick++;
        // A task that a running task schedules with no delay still runs in this tick here;
        // Bukkit's scheduler leaves it for the next tick.
        while (true) {
            Task next = tasks.stream().filter(t -> t.due <= currentTick)
                    .min(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id)).orElse(null);
            if (next == null) {
                return;
            }
            tasks.remove(next);
            try {
                next.runnable.run();
            } catch (Throwable e) {
                emit("[WARNING] Task #" + next.id + " for " + next.plugin.getName() + " generated an exception: " + e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay);
    }

    /**
     * Asynchronous tasks run on the ticking thread like every other task, in due order, not on a
     * separate worker thread as in Bukkit.
     */
    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay);
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.removeIf(task -> task.id == taskId);
    }

    // ---- helpers

    /**
     * A plugin's classes; a class it lacks is looked up in the plugins it softdepends on.
     */
    private final class PluginClassLoader extends URLClassLoader {
        private final PluginDescriptionFile description;

        PluginClassLoader(URL url, PluginDescriptionFile description) {
            super(new URL[] {url}, StandInServer.class.getClassLoader());
            this.description = description;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                // Only softdepend plugins are searched; Bukkit's plugin loader finds a class in
                // any loaded plugin.
                for (String other : description.getSoftDepend()) {
                    PluginClassLoader loader = loaders.get(other);
                    if (loader != null) {
                        try {
                            return loader.loadClass(name);
                        } catch (ClassNotFoundException notThere) {
                            // try the next one
                        }
                    }
                }
                throw e;
            }
        }
    }

    private final class ConsoleSender implements CommandSender {
        @Override
        public void sendMessage(String message) {
            emit("[CONSOLE] " + shown(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public Spigot spigot() {
            return new Spigot() {
                @Override
                public void sendMessage(BaseComponent component) {
                    emit("[CONSOLE] " + shown(describe(component)));
                }
            };
        }
    }

    /**
     * Turns what is written to System.out into lines of the server's output.
     */
    private static final class LineStream extends OutputStream {
        private final StandInServer server;
        private final java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();

        LineStream(StandInServer server) {
            this.server = server;
        }

        @Override
        public void write(int b) {
            if (b == '\n') {
                server.emit(buffer.toString(StandardCharsets.UTF_8));
                buffer.reset();
            } else if (b != '\r') {
                buffer.write(b);
            }
        }
    }
}
