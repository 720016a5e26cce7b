package me.garleren.relationtpa;

import com.massivecraft.factions.Faction;
import com.massivecraft.factions.struct.Relation;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It holds the shared request state, keyed by Player, that the command
 * executors and the move listener read and change.
 */
public class RelationTPA extends JavaPlugin {
    //a map to keep track of tpa requests (player to target)
    HashMap<Player, Player> tpa = new HashMap<Player, Player>();
    //target of the player being teleported, used when that player moves
    HashMap<Player, Player> moveCheck = new HashMap<Player, Player>();
    //expiry task ids of pending tpa requests
    HashMap<Player, Integer> taskMap = new HashMap<Player, Integer>();
    //map to enable move check and cancel the teleport task
    HashMap<Player, Integer> inProcessMap = new HashMap<Player, Integer>();
    //location of the player when the request was accepted, for the move check
    HashMap<Player, Location> locationCheck = new HashMap<Player, Location>();

    //config
    FileConfiguration config;
    //file config
    FileConfiguration fileconf;
    //messages file
    File msgyml;

    /**
     * config is captured once here. The defaults added in onEnable go into this same object,
     * because getConfig keeps returning the cached configuration.
     */
    public RelationTPA() {
        this.config = getConfig();
    }

    @Override
    public void onEnable() {
        // Factions is required. Without it no command or listener is registered, and the plugin
        // disables itself.
        if (Bukkit.getPluginManager().getPlugin("Factions") != null) {
            System.out.println("[RelationTPA] Enabled");
            System.out.println("RelationTPA by " + getDescription().getAuthors() + "\nVersion: " + getDescription().getVersion() + "\nSpigot Link: https://spigot.example/members/author/\nPatreon Link: https://patreon.example/author/");
            getCommand("tpa").setExecutor(new TPAExec(this));
            getCommand("tpaccept").setExecutor(new TPAcceptExec(this));
            getCommand("tpdecline").setExecutor(new TPDeclineExec(this));
            getCommand("tpareload").setExecutor(new TPAReloadExec(this));
            getCommand("tpainfo").setExecutor(new TPAInfoExec(this));

            Bukkit.getPluginManager().registerEvents(new MoveEvent(this), this);

            //Config
            getConfig(); //get the config
            config.addDefault("rel_color_member", "&a");
            config.addDefault("rel_color_ally", "&d");
            config.addDefault("rel_color_enemy", "&c");
            config.addDefault("rel_color_truce", "&5");
            config.addDefault("rel_color_neutral", "&f");
            // expires_in is in seconds. TPAExec multiplies it by 20 ticks per second, so the
            // default 60 becomes 1200 ticks.
            config.addDefault("expires_in", 60);
            config.addDefault("teleport_countdown", 5);
            // When do_not_change is true, players may send a request to themselves, and the move
            // listener prints full traces for null pointer errors.
            config.addDefault("do_not_change", false);
            // copyDefaults makes saveConfig write any missing keys into the file, while values
            // already set there are kept.
            config.options().copyDefaults(true);
            saveConfig();

            //Messages
            msgyml = new File(getDataFolder() + "/messages.yml");
            // Loading a file that does not exist gives an empty configuration rather than an
            // error. The defaults below are therefore written only when messages.yml is absent.
            // Keys missing from an existing file are not added here.
            fileconf = YamlConfiguration.loadConfiguration(msgyml);
            if (!msgyml.exists()) {
                //if file DNE, create it
                fileconf.set("player_not_found", "&c&l(!) &cPlayer not found!");
                fileconf.set("too_many_args", "&c&l(!) &cToo many arguments!");
                fileconf.set("not_allowed", "&c&l(!) &cYou are not allowed to do that");
                fileconf.set("missing_arguments", "&c&l(!) &cMissing arguments!");
                fileconf.set("cannot_self", "&c&l(!)&c You cannot send a teleportation request to yourself");
                fileconf.set("req_not_found", "&c&l(!) &cRequest not found");
                fileconf.set("tpa_request", "{fc}&l(!) &7You sent {fc}{rs}{faction} {player}&7 a teleportation request");
                fileconf.set("player_request", "{fc}{rs}{faction} {player} &7sent you a teleportation request");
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
                saveMessagesYML(fileconf, msgyml);
            }
        } else {
            System.out.println("[RelationTPA] - Could not Find Factions Plugin, Disabling");
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    /**
     * saving messages
     * @param fconf file config to saving
     * @param file file
     */
    public void saveMessagesYML(FileConfiguration fconf, File file) {
        // A failed save is only printed. The messages already set in memory stay in use for this
        // run.
        try {
            fconf.save(file);
        } catch (IOException exc) {
            exc.printStackTrace();
        }
    }


    /**
     * Know which relation between players
     * @param playerF player
     * @param targetF target
     * @return relation color
     */
    public String getRelationColor(Faction playerF, Faction targetF) {
        String ret;
        // The relation is taken from the player's faction towards the target's faction. Each known
        // relation maps to a configurable colour code.
        Relation ptRel = playerF.getRelationTo(targetF); //player to target relation
        if (ptRel == Relation.MEMBER) {
            ret = config.getString("rel_color_member");
        } else if (ptRel == Relation.ALLY) {
            ret = config.getString("rel_color_ally");
        } else if (ptRel == Relation.TRUCE) {
            ret = config.getString("rel_color_truce");
        } else if (ptRel == Relation.ENEMY) {
            ret = config.getString("rel_color_enemy");
        } else if (ptRel == Relation.NEUTRAL) {
            ret = config.getString("rel_color_neutral");
        } else {
            // Any relation not listed above falls back to gray.
            ret = "&7";
        }
        return ret;
    }

    @Override
    public void onDisable() {
        System.out.println("[RelationTPA] Thank you for using RelationTPA");
        System.out.println("[RelationTPA] Plugin Disabled, Have a nice day");
        System.out.println("RelationTPA by " + getDescription().getAuthors() + "\nVersion: " + getDescription().getVersion() + "\nSpigot Link: https://spigot.example/members/author/\nPatreon Link: https://patreon.example/author/");
    }

}
