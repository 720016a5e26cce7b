/*
 * RelationTPA is the plugin's main class and holds the state that the command executors and the
 * move listener share. onEnable sets the static instance, writes config defaults, checks that
 * Factions is loaded and disables itself if it is not, then registers config and message defaults,
 * loads messages.yml into fileconf, builds the handlers and binds every command. The public
 * Player-keyed maps carry each request through its steps: tpa and taskMap while a request waits
 * for an answer, and moveCheck, inProcessMap and locationCheck while an accepted teleport counts
 * down. The relation helpers turn a Factions relation into a color code, a glass color name or a
 * yes/no permission.
 */
package me.garleren.relationtpa;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.iface.RelationParticipator;
import com.massivecraft.factions.struct.Relation;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;

import me.garleren.relationtpa.commands.TPACommandExecutor;
import me.garleren.relationtpa.commands.TPAcceptCommandExecutor;
import me.garleren.relationtpa.commands.TPDeclineCommandExecutor;
import me.garleren.relationtpa.commands.TPRCommandExecutor;
import me.garleren.relationtpa.commands.TPRServiceCommandExecutor;
import me.garleren.relationtpa.handle.EasyEventHandler;
import me.garleren.relationtpa.handle.LogHandler;
import me.garleren.relationtpa.handle.PlayerDataHandler;
import me.garleren.relationtpa.handle.PlayerRelationCache;
import me.garleren.relationtpa.handle.StorageHandler;
import me.garleren.relationtpa.handle.TeleportationHandler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class RelationTPA extends JavaPlugin {
    private final LogHandler log = new LogHandler();
    private StorageHandler storage;
    /**
     * Set to true when Factions is found and to false just before the early return in onEnable.
     */
    private final FacEnabled facEnabled = new FacEnabled();
    private PlayerDataHandler playerDataHandler;

    /**
     * Assigned by instanceClasses at the very start of onEnable, so it is null before the plugin
     * is enabled.
     */
    public static RelationTPA getInstance;

    /**
     * These maps are keyed by the Player object, so an entry is tied to that session's Player
     * instance rather than to a UUID.
     */
    public HashMap<Player, Player> tpa = new HashMap<>();
    /**
     * Maps the teleporting player to their partner, so MoveEvent can name the other side when it
     * cancels.
     */
    public HashMap<Player, Player> moveCheck = new HashMap<>();
    /**
     * Holds the id of each requester's expiry task; TPAExec cancels the stored id before putting a
     * new one, so only the newest request from a player can expire.
     */
    public HashMap<Player, Integer> taskMap = new HashMap<>();
    /**
     * Holds the id of a teleport that is counting down; MoveEvent cancels the task by this id and
     * removes the entry.
     */
    public HashMap<Player, Integer> inProcessMap = new HashMap<>();
    /**
     * The location at acceptance, which MoveEvent compares block by block with the player's
     * current location.
     */
    public HashMap<Player, Location> locationCheck = new HashMap<>();

    /**
     * Null until onEnable loads messages.yml, and every chat message is read from it with
     * getString.
     */
    public FileConfiguration fileconf;
    File msgyml;


    /**
     * Captured at construction. The addDefault calls in onEnable change this same object, which is
     * why saveConfig then writes those defaults out.
     */
    public FileConfiguration config = this.getConfig();

    /**
     * Built once at construction. The datastore folder must exist before the connection opens, and
     * onEnable creates it first.
     */
    public String url = String.format("jdbc:sqlite:%s/datastore/DB.db", this.getDataFolder());
    /**
     * Stays null until openConnection succeeds; ppst reads it directly.
     */
    public Connection connection;

    /**
     * Does nothing if a connection already exists. If opening fails, the exception is only printed
     * and connection stays null.
     */
    public void openConnection() {
        try {
            // Repeated calls keep the first connection instead of opening a second one.
            if (this.connection != null) {
                return;
            }
            // Loads the SQLite driver class so DriverManager can resolve the jdbc:sqlite URL.
            Class.forName("org.sqlite.JDBC");
            this.connection = DriverManager.getConnection(url);

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Returns null when preparing fails, including when connection is still null, because the
     * exception is caught and only printed.
     */
    public PreparedStatement ppst(String query) {
        // Stays null if any step below throws, which is what the caller receives.
        PreparedStatement ps = null;
        try {
            Class.forName("org.sqlite.JDBC");
            ps = this.connection.prepareStatement(query);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return ps;
    }
    /**
     * Per-target switches for each relation, read by allowsRelation. A player with no entry here
     * has no stored choice.
     */
    public HashMap<Player, Boolean> memberMap = new HashMap<>();
    public HashMap<Player, Boolean> allyMap = new HashMap<>();
    public HashMap<Player, Boolean> truceMap = new HashMap<>();
    public HashMap<Player, Boolean> enemyMap = new HashMap<>();
    public HashMap<Player, Boolean> neutralMap = new HashMap<>();


    /**
     * The steps run in this order so that getInstance is already readable by every object built
     * later in this method.
     */
    public void onEnable() {
        instanceClasses();
        //init config
        getConfig().addDefault("install", 1);
        getConfig().options().copyDefaults(true);
        saveConfig();

        // get(0) needs at least one author in the plugin description; with none it throws before
        // anything else is set up.
        log.info(this.getDescription().getName() + " by " + this.getDescription().getAuthors().get(0));
        log.info("Version: " + this.getDescription().getVersion());
        log.info("Spigot link: https://spigot.example/members/000000/");

        // Without Factions the method returns before storage, messages, handlers and commands
        // exist, so playerDataHandler stays null and onDisable skips the commit.
        if (Bukkit.getPluginManager().getPlugin("Factions") != null) {
            log.info("Found factions plugin, now using faction features");
            facEnabled.setEnabled(true);
        } else {
            log.severe("Could not find factions plugin, This plugin will not work");
            Bukkit.getPluginManager().disablePlugin(this);
            facEnabled.setEnabled(false);
            return;
        }

        // These keys are the ones later read through config; for example TPAExec multiplies
        // expires_in by 20 to get ticks, so the default 60 gives 1200 ticks.
        storage = new StorageHandler();
        storage.newConfigEntry("rel_color_member", "&a");
        storage.newConfigEntry("rel_color_ally", "&d");
        storage.newConfigEntry("rel_color_enemy", "&c");
        storage.newConfigEntry("rel_color_truce", "&5");
        storage.newConfigEntry("rel_color_neutral", "&f");
        storage.newConfigEntry("expires_in", 60);
        storage.newConfigEntry("teleport_countdown", 5);
        storage.newConfigEntry("default_allow_member", true);
        storage.newConfigEntry("default_allow_ally", true);
        storage.newConfigEntry("default_allow_truce", true);
        storage.newConfigEntry("default_allow_enemy", false);
        storage.newConfigEntry("default_allow_neutral", true);
        storage.newConfigEntry("default_color", "&e");
        storage.newConfigEntry("player_placeholder_shows_display_name", true);
        storage.newConfigEntry("do_not_change", false);
        storage.newConfigEntry("allowed_comp", "Allowed");
        storage.newConfigEntry("not_allowed_comp", "Not Allowed");

        //error
        storage.newMessagesEntry("player_not_found", "&c&l(!) &cPlayer not found!");
        storage.newMessagesEntry("not_available", "&c&l(!) &cThis feature is not available");
        storage.newMessagesEntry("too_many_args", "&c&l(!) &cToo many arguments!");
        storage.newMessagesEntry("already_open", "&c&l(!) &cYou already have a pending teleportation request");
        storage.newMessagesEntry("moved", "&c&l(!) &cCanceled pending teleportation process: You moved");
        storage.newMessagesEntry("not_allowed", "&c&l(!) &cYou are not allowed to do that");
        storage.newMessagesEntry("missing_arguments", "&c&l(!) &cMissing arguments!");
        storage.newMessagesEntry("cannot_self", "&c&l(!)&c You cannot send a teleportation request to yourself");
        storage.newMessagesEntry("req_not_found", "&c&l(!) &cRequest not found");
        storage.newMessagesEntry("blocked_relation", "&c&l(!)&c Player does not allow teleportation requests from {fc}{rel}");

        //info
        storage.newMessagesEntry("tpa_request", "{fc}&l(!) &7You sent {fc}{rs}{faction} {player}&7 a teleportation request");
        storage.newMessagesEntry("tpahere_request", "&7You requested {fc}{rs}{faction} {player} &7to teleport to your location");
        storage.newMessagesEntry("player_request", "{fc}{rs}{faction} {player} &7sent you a teleportation request");
        storage.newMessagesEntry("playerhere_request", "{fc}{rs}{faction} {player} &7Requested you to teleport to them");
        storage.newMessagesEntry("accept_hover", "&a&nAccept&7 Teleportation request from {fc}{rs}{faction} {player}");
        storage.newMessagesEntry("decline_hover", "&c&nDecline&7 Teleportation request from {fc}{rs}{faction} {player}");
        storage.newMessagesEntry("use_accept_deny", "{fc} * &7Click or type: ");
        storage.newMessagesEntry("tpaccept_comp", "{fc}&n/tpaccept {player}&7 to Accept");
        storage.newMessagesEntry("tpdecline_comp", "{fc}&n/tpdecline {player}&7 to Decline");
        storage.newMessagesEntry("will_expire_in", "&7Teleportation request will expire in {fc}{s} seconds");
        storage.newMessagesEntry("expired_from", "{fc}&l(!) &7Teleportation Request from {fc}{rs}{faction} {player} &7Expired");
        storage.newMessagesEntry("expired_to", "{fc}&l(!) &7Teleportation Request to {fc}{rs}{faction} {player} &7Expired");
        storage.newMessagesEntry("target_accepted", "{fc}&l(!)&7 {fc}{rs}{faction} {player} &aAccepted &7your teleportation Request");
        storage.newMessagesEntry("you_accepted", "{fc}&l(!)&7 You &aAccepted&7 {fc}{rs}{faction} {player}&7's teleportation Request");
        storage.newMessagesEntry("target_declined", "{fc}&l(!)&7 {fc}{rs}{faction} {player} &cDeclined &7your teleportation Request");
        storage.newMessagesEntry("you_declined", "{fc}&l(!)&7 You &cDeclined&7 {fc}{rs}{faction} {player}&7's teleportation request");
        storage.newMessagesEntry("you_cancelled", "{fc}&l(!) &7You cancelled teleportation to {fc}{rs}{faction} {player}");
        storage.newMessagesEntry("target_cancelled", "{fc}&l(!) {fc}{rs}{faction} {player} &7cancelled teleportation");
        storage.newMessagesEntry("teleporting", "{fc}&l(!) &7Teleportation will commence in {fc}{s}&7 seconds. Do &nnot&7 move");
        storage.newMessagesEntry("teleport_finishing", "{fc}&l(!) &7Teleporting...");
        storage.newMessagesEntry("teleport_finished", "{fc}&l(!) &7You teleported to {fc}{rs}{faction} {player}");


        //relation preferences
        storage.newMessagesEntry("rel_menu_title", "&lTPA Preferences");
        storage.newMessagesEntry("rel_component", " &7- {relcolor}{rel} &7: {statuscolor}{status}");
        storage.newMessagesEntry("click_to_change", "&7Click to change this setting");
        storage.newMessagesEntry("rel_changed", "&7Your relation setting for {relcolor}{rel} &7were update to {statuscolor}{status}");

        // The file is loaded after the message entries above are registered, so fileconf reads
        // whatever those calls leave on disk.
        msgyml = new File(getDataFolder() + "/messages.yml");
        fileconf = YamlConfiguration.loadConfiguration(msgyml);


        // The first two handlers are built without keeping a reference; playerDataHandler is kept
        // because onDisable must commit it.
        new TeleportationHandler();
        new PlayerRelationCache();
        playerDataHandler = new PlayerDataHandler();

        final var eventHandle = new EasyEventHandler();
        Bukkit.getPluginManager().registerEvents(eventHandle, this);

        // tpa and tpahere share one executor class and are told apart only by the TPType they are
        // given.
        getCommand("tpa").setExecutor(new TPACommandExecutor(TPType.TPA));
        getCommand("tpahere").setExecutor(new TPACommandExecutor(TPType.TPAHERE));
        getCommand("tpaccept").setExecutor(new TPAcceptCommandExecutor());
        getCommand("tpdecline").setExecutor(new TPDeclineCommandExecutor());
        // Only the info and reload executors take the plugin as an argument.
        getCommand("tpainfo").setExecutor(new TPAInfoExec(this));
        getCommand("tpr").setExecutor(new TPRCommandExecutor());
        getCommand("tprservicehandler").setExecutor(new TPRServiceCommandExecutor());
        getCommand("tpareload").setExecutor(new TPAReloadExec(this));
    }
    /**
     * Also runs when onEnable disables the plugin early for lack of Factions.
     */
    public void onDisable() {
        log.info(String.format("Thank you for using %s %s by %s", this.getDescription().getName(), this.getDescription().getVersion(), this.getDescription().getAuthors().get(0)));
        // may be called from onEnable before the handler exists
        if (playerDataHandler != null) {
            playerDataHandler.commit();
        }
    }

    /**
     * Kept as its own step so that the static reference is set before any other work in onEnable.
     */
    private void instanceClasses() {
        getInstance = this;
    }

    /**
     * A failed save is only printed, so the caller is not told that the file was left unchanged.
     */
    public void saveMessagesYML(FileConfiguration fconf, File file) {
        try {
            fconf.save(file);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    /**
     * The relation is taken from playerF's side toward targetF. Any relation without a branch gets
     * "&7". For example, MEMBER returns "&a" under the defaults.
     */
    public String getRelationColor(Faction playerF, Faction targetF) {
        String ret;
        // Through Object the cast stays in the bytecode, so verifying this class needs no
        // Factions class and onEnable can report a missing Factions and disable the plugin.
        Relation ptRel = playerF.getRelationTo((RelationParticipator) (Object) targetF);

        // The branches compare enum constants by identity, and the first match decides the color.
        if (ptRel == Relation.MEMBER) ret = this.config.getString("rel_color_member");
        else if (ptRel == Relation.ALLY) ret = this.config.getString("rel_color_ally");
        else if (ptRel == Relation.TRUCE) ret = this.config.getString("rel_color_truce");
        else if (ptRel == Relation.ENEMY) ret = this.config.getString("rel_color_enemy");
        else if (ptRel == Relation.NEUTRAL) ret = this.config.getString("rel_color_neutral");
        else ret = "&7";
        return ret;
    }

    /**
     * Only the first two characters count, so "&d&l" gives "magenta". Both &1 and &9 map to blue,
     * and both &4 and &c map to red. An unlisted code falls back to white. The argument must not
     * be null.
     */
    public static String getGlassColor(String shortcode) {
        // Checks run top to bottom and the first prefix that matches wins; for example "&c&l"
        // returns "red" at the &c check.
        if (shortcode.startsWith("&0")) return "black";
        if (shortcode.startsWith("&1")) return "blue";
        if (shortcode.startsWith("&2")) return "green";
        if (shortcode.startsWith("&3")) return "cyan";
        if (shortcode.startsWith("&4")) return "red";
        if (shortcode.startsWith("&5")) return "purple";
        if (shortcode.startsWith("&6")) return "orange";
        if (shortcode.startsWith("&7")) return "lightgray";
        if (shortcode.startsWith("&8")) return "gray";
        if (shortcode.startsWith("&9")) return "blue";
        if (shortcode.startsWith("&a")) return "lime";
        if (shortcode.startsWith("&b")) return "lightblue";
        if (shortcode.startsWith("&c")) return "red";
        if (shortcode.startsWith("&d")) return "magenta";
        if (shortcode.startsWith("&e")) return "yellow";
        if (shortcode.startsWith("&f")) return "white";
        // Also reached for strings shorter than two characters or without a leading ampersand,
        // such as "c" or "".
        return "white";
    }

    /**
     * The relation is read from the target's side toward the executor, because the target's
     * preferences decide the outcome. Relations with no branch always give false.
     */
    public boolean allowsRelation(Player executor, Player target) {
        // Both players are turned into Factions players first, because the relation is defined
        // between FPlayers.
        FPlayer ft = FPlayers.getInstance().getByPlayer(target);
        FPlayer exe = FPlayers.getInstance().getByPlayer(executor);

        // Cast through Object for the same reason as in getRelationColor.
        Relation rel = ft.getRelationTo((RelationParticipator) (Object) exe);

        // A branch returns true only when the target's stored switch for that relation is true;
        // any other case falls through to false. For example, an enemy executor against a target
        // whose enemyMap value is false gets false.
        if (rel.equals(Relation.MEMBER)) {
            if (this.memberMap.get(target)) return true;
        } else if (rel.equals(Relation.ALLY)) {
            if (this.allyMap.get(target)) return true;
        } else if (rel.equals(Relation.TRUCE)) {
            if (this.truceMap.get(target)) return true;
        } else if (rel.equals(Relation.ENEMY)) {
            if (this.enemyMap.get(target)) return true;
        } else if (rel.equals(Relation.NEUTRAL)) {
            if (this.neutralMap.get(target)) return true;
        }


        return false;
    }
}
