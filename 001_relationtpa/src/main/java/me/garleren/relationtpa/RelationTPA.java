package me.garleren.relationtpa;

import me.garleren.relationtpa.commands.TPACommandExecutor;
import me.garleren.relationtpa.commands.TPAInfoCommandExecutor;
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
import org.bukkit.plugin.java.JavaPlugin;

public class RelationTPA extends JavaPlugin {
    private final LogHandler log = new LogHandler();
    private StorageHandler storage;
    private final FacEnabled facEnabled = new FacEnabled();
    private PlayerDataHandler playerDataHandler;

    public static RelationTPA getInstance;


    public void onEnable() {
        instanceClasses();
        //init config
        getConfig().addDefault("install", 1);
        getConfig().options().copyDefaults(true);
        saveConfig();

        log.info(this.getDescription().getName() + " by " + this.getDescription().getAuthors().get(0));
        log.info("Version: " + this.getDescription().getVersion());
        log.info("Spigot link: https://spigot.example/members/000000/");

        if (Bukkit.getPluginManager().getPlugin("Factions") != null) {
            log.info("Found factions plugin, now using faction features");
            facEnabled.setEnabled(true);
        } else {
            log.severe("Could not find factions plugin, This plugin will not work");
            Bukkit.getPluginManager().disablePlugin(this);
            facEnabled.setEnabled(false);
        }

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


        new TeleportationHandler();
        new PlayerRelationCache();
        playerDataHandler = new PlayerDataHandler();

        final var eventHandle = new EasyEventHandler();
        Bukkit.getPluginManager().registerEvents(eventHandle, this);

        getCommand("tpa").setExecutor(new TPACommandExecutor(TPType.TPA));
        getCommand("tpahere").setExecutor(new TPACommandExecutor(TPType.TPAHERE));
        getCommand("tpaccept").setExecutor(new TPAcceptCommandExecutor());
        getCommand("tpdecline").setExecutor(new TPDeclineCommandExecutor());
        getCommand("tpainfo").setExecutor(new TPAInfoCommandExecutor());
        getCommand("tpr").setExecutor(new TPRCommandExecutor());
        getCommand("tprservicehandler").setExecutor(new TPRServiceCommandExecutor());
    }
    public void onDisable() {
        log.info(String.format("Thank you for using %s %s by %s", this.getDescription().getName(), this.getDescription().getVersion(), this.getDescription().getAuthors().get(0)));
        // may be called from onEnable before the handler exists
        if (playerDataHandler != null) {
            playerDataHandler.commit();
        }
    }

    private void instanceClasses() {
        getInstance = this;
    }
}
