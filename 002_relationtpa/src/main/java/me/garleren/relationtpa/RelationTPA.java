package me.garleren.relationtpa;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.struct.Relation;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import me.garleren.relationtpa.gui.GUIHandler;
import me.garleren.relationtpa.gui.TPRExec;
import me.garleren.relationtpa.tpa.MoveEvent;
import me.garleren.relationtpa.tpa.TPAExec;
import me.garleren.relationtpa.tpa.TPAcceptExec;
import me.garleren.relationtpa.tpa.TPAhereExec;
import me.garleren.relationtpa.tpa.TPDeclineExec;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. The command executors and listeners receive this instance and share the
 * per-player maps and the SQLite connection through it.
 */
public class RelationTPA extends JavaPlugin {
    /**
     * These maps are keyed by the Player object, so an entry is tied to that session's Player
     * instance rather than to a UUID.
     */
    public HashMap<Player, Player> tpa = new HashMap<>();
    public HashMap<Player, Player> moveCheck = new HashMap<>();
    public HashMap<Player, Integer> taskMap = new HashMap<>();
    public HashMap<Player, Integer> inProcessMap = new HashMap<>();
    public HashMap<Player, Location> locationCheck = new HashMap<>();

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
    public Connection connection;

    /**
     * Does nothing if a connection already exists. If opening fails, the exception is only printed
     * and connection stays null.
     */
    public void openConnection() {
        try {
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

    @Override
    public void onEnable() {
        // Factions is required. Without it, nothing is registered and the plugin disables itself.
        if (Bukkit.getPluginManager().getPlugin("Factions") != null) {
            System.out.println("[RelationTPA] Enabled");
            System.out.println("RelationTPA by " + this.getDescription().getAuthors() + "\n" + "Version: " + this.getDescription().getVersion() + "\n" + "Spigot Link: https://profile.example/members/author/" + "\n" + "Patreon Link: https://donate.example/author/");
            getConfig();

            // Defaults only fill keys that are missing. copyDefaults(true) writes them into
            // config.yml and leaves existing values unchanged.
            this.config.addDefault("rel_color_member", "&a");
            this.config.addDefault("rel_color_ally", "&d");
            this.config.addDefault("rel_color_enemy", "&c");
            this.config.addDefault("rel_color_truce", "&5");
            this.config.addDefault("rel_color_neutral","&f");
            this.config.addDefault("expires_in", 60);
            this.config.addDefault("teleport_countdown", 5);

            this.config.addDefault("def_allow_member", true);
            this.config.addDefault("def_allow_ally", true);
            this.config.addDefault("def_allow_truce", true);
            this.config.addDefault("def_allow_enemy", false);
            this.config.addDefault("def_allow_neutral", true);

            this.config.addDefault("do_not_change", false);
            this.config.options().copyDefaults(true);
            saveConfig();


            // If the file is absent, loadConfiguration returns an empty configuration, which the
            // block below fills.
            msgyml = new File(getDataFolder() + "/messages.yml");
            fileconf = YamlConfiguration.loadConfiguration(msgyml);

            // Messages are written only when the file does not exist yet. An existing file is
            // never merged, so any key missing from it reads as null.
            if (!msgyml.exists()) {
                fileconf.set("player_not_found", "&c&l(!) &cPlayer not found!");
                fileconf.set("too_many_args", "&c&l(!) &cToo many arguments!");
                fileconf.set("not_allowed", "&c&l(!) &cYou are not allowed to do that");
                fileconf.set("missing_arguments", "&c&l(!) &cMissing arguments!");
                fileconf.set("cannot_self", "&c&l(!)&c You cannot send a teleportation request to yourself");
                fileconf.set("req_not_found", "&c&l(!) &cRequest not found");
                fileconf.set("blocked_relation", "&c&l(!)&c Player does not allow teleportation requests from {fc}{rel}");
                fileconf.set("gui_title", "&lTPA Preferences");
                fileconf.set("tpa_request", "{fc}&l(!) &7You sent {fc}{rs}{faction} {player}&7 a teleportation request");
                fileconf.set("tpahere_request", "&7You requested {fc}{rs}{faction} {player} &7to teleport to your location");
                fileconf.set("player_request", "{fc}{rs}{faction} {player} &7sent you a teleportation request");
                fileconf.set("playerhere_request", "{fc}{rs}{faction} {player} &7Requested you to teleport to them");
                fileconf.set("accept_hover", "&a&nAccept&7 Teleportation request from {fc}{rs}{faction} {player}");
                fileconf.set("decline_hover", "&c&nDecline&7 Teleportation request from {fc}{rs}{faction} {player}");
                fileconf.set("use_accept_deny", "{fc} * &7Click or type: ");
                fileconf.set("tpaccept_comp", "{fc}&n/tpaccept {player}&7 to Accept");
                fileconf.set("tpdecline_comp", "{fc}&n/tpdecline {player}&7 to Decline");
                fileconf.set("will_expire_in", "&7Teleportation request will expire in {fc}{s} seconds");
                fileconf.set("expired_from", "{fc}&l(!) &7Teleportation Request from {fc}{rs}{faction} {player} &7Expired");
                fileconf.set("expired_to", "{fc}&l(!) &7Teleportation Request to {fc}{rs}{faction} {player} &7Expired");
                fileconf.set("target_accepted", "{fc}&l(!)&7 {fc}{rs}{faction} {player} &aAccepted &7your teleportation Request");
                fileconf.set("you_accepted", "{fc}&l(!)&7 You &aAccepted&7 {fc}{rs}{faction} {player}&7's teleportation Request");
                fileconf.set("target_declined", "{fc}&l(!)&7 {fc}{rs}{faction} {player} &cDeclined &7your teleportation Request");
                fileconf.set("you_declined", "{fc}&l(!)&7 You &cDeclined&7 {fc}{rs}{faction} {player}&7's teleportation request");
                fileconf.set("you_cancelled", "{fc}&l(!) &7You cancelled teleportation to {fc}{rs}{faction} {player}");
                fileconf.set("target_cancelled", "{fc}&l(!) {fc}{rs}{faction} {player} &7cancelled teleportation");
                fileconf.set("teleporting", "{fc}&l(!) &7Teleportation will commence in {fc}{s}&7 seconds. Do &nnot&7 move");
                fileconf.set("teleport_finishing", "{fc}&l(!) &7Teleporting...");
                fileconf.set("teleport_finished", "{fc}&l(!) &7You teleported to {fc}{rs}{faction} {player}");
                fileconf.set("gui_comp_line_allowed","&7Players from this relation are &aAllowed");
                fileconf.set("gui_comp_line_disallowed","&7Players from this relation are &cNot Allowed");
                fileconf.set("gui_comp_line_universal","&7to send teleportation requests to you");
                saveMessagesYML(fileconf, msgyml);
            }


            // Each name must be declared in plugin.yml, or getCommand returns null.
            this.getCommand("tpa").setExecutor(new TPAExec(this));
            this.getCommand("tpahere").setExecutor(new TPAhereExec(this));
            this.getCommand("tpaccept").setExecutor(new TPAcceptExec(this));
            this.getCommand("tpdecline").setExecutor(new TPDeclineExec(this));
            this.getCommand("tpainfo").setExecutor(new TPAInfoExec(this));
            this.getCommand("tpr").setExecutor(new TPRExec(this));
            Bukkit.getPluginManager().registerEvents(new MoveEvent(this), this);
            Bukkit.getPluginManager().registerEvents(new GUIHandler(this), this);


        } else {
            System.out.println("[RelationTPA] - Could not Find Factions Plugin, Disabling");
            Bukkit.getPluginManager().disablePlugin(this);
        }
        // This runs in both branches, so the folder and table are still created after
        // disablePlugin. SQLite needs the folder before it can create DB.db.
        File th = new File("" + getDataFolder() + "/datastore");
        th.mkdir();

        this.openConnection();
        try {
            // The UNIQUE uuid allows one row per player. IF NOT EXISTS keeps repeated enables from
            // failing.
            this.ppst("CREATE TABLE IF NOT EXISTS playerdata(id integer PRIMARY KEY,uuid text UNIQUE, member boolean, ally boolean, truce boolean, enemy boolean, neutral boolean);").execute();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

    }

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
        Relation ptRel = playerF.getRelationTo(targetF);

        if (ptRel == Relation.MEMBER) ret = this.config.getString("rel_color_member");
        else if (ptRel == Relation.ALLY) ret = this.config.getString("rel_color_ally");
        else if (ptRel == Relation.TRUCE) ret = this.config.getString("rel_color_truce");
        else if (ptRel == Relation.ENEMY) ret = this.config.getString("rel_color_enemy");
        else if (ptRel == Relation.NEUTRAL) ret = this.config.getString("rel_color_neutral");
        else ret = "&7";
        return ret;
    }

    @Override
    public void onDisable() {
        System.out.println("[RelationTPA] Thank you for using RelationTPA");
        System.out.println("[RelationTPA] Plugin Disabled, Have a nice day");
        System.out.println("RelationTPA by " + this.getDescription().getAuthors() + "\n" + "Version: " + this.getDescription().getVersion() + "\n" + "Spigot Link: https://profile.example/members/author/" + "\n" + "Patreon Link: https://donate.example/author/");
    }


    /**
     * Only the first two characters count, so "&d&l" gives "magenta". Both &1 and &9 map to blue,
     * and both &4 and &c map to red. An unlisted code falls back to white. The argument must not
     * be null.
     */
    public static String getGlassColor(String shortcode) {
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
        return "white";
    }

    /**
     * The relation is read from the target's side toward the executor, because the target's
     * preferences decide the outcome. Relations with no branch always give false.
     */
    public boolean allowsRelation(Player executor, Player target) {
        FPlayer ft = FPlayers.getInstance().getByPlayer(target);
        FPlayer exe = FPlayers.getInstance().getByPlayer(executor);

        Relation rel = ft.getRelationTo(exe);

        if (rel.equals(Relation.MEMBER)) {
            if (this.memberMap.get(target)) return true;
        } else if (rel.equals(Relation.ALLY)) {
            if (this.allyMap.get(target)) return true;
        } else if (rel.equals(Relation.TRUCE)) {
            if (this.neutralMap.get(target)) return true;
        } else if (rel.equals(Relation.ENEMY)) {
            if (this.enemyMap.get(target)) return true;
        } else if (rel.equals(Relation.NEUTRAL)) {
            if (this.neutralMap.get(target)) return true;
        }


        return false;
    }
}
