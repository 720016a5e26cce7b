/*
 * Checks what enabling and disabling the plugin does. With Factions present, it writes its default
 * files, logs its banner, creates a playerdata table in an SQLite file and serves commands.
 * Without Factions, it disables itself before writing conf.yml, and its commands are rejected.
 * Stopping the server logs a thanks line and closes the database connection.
 */
package me.garleren.relationtpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import me.garleren.relationtpa.handle.PlayerDataHandler;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    @Test
    void enablingWithFactionsWritesDefaultsLogsAndOpensTheDatabase() throws Exception {
        start(true);
        File data = new File(folder.toFile(), "plugins/RelationTPA");
        assertTrue(Bukkit.getPluginManager().getPlugin("RelationTPA").isEnabled());
        assertTrue(new File(data, "config.yml").isFile());
        // The expires_in default of 60 is looked for in conf.yml, not in config.yml.
        assertTrue(java.nio.file.Files.readString(new File(data, "conf.yml").toPath()).contains("expires_in: 60"));
        assertTrue(java.nio.file.Files.readString(new File(data, "messages.yml").toPath()).contains("tpa_request:"));
        assertTrue(server.output().contains("[INFO] RelationTPA by sampleauthor"));
        assertTrue(server.output().contains("[INFO] Version: 1.0"));
        assertTrue(server.output().contains("[INFO] Found factions plugin, now using faction features"));
        // Opens the database file directly through JDBC and asks its metadata for a table named
        // playerdata. next() is true only if such a table exists.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(data, "datastore/DB.db"));
             ResultSet table = db.getMetaData().getTables(null, null, "playerdata", null)) {
            assertTrue(table.next());
        }
        server.join("alice");
        server.op("alice");
        server.command("alice", "/tpa nobody");
        // Getting the player-not-found reply shows that /tpa is registered and the plugin is
        // running.
        assertTrue(last("alice").contains("Player not found!"));
    }

    @Test
    void enablingWithoutFactionsDisablesThePluginAndItsCommands() {
        start(false);
        assertTrue(server.output().contains("[SEVERE] Could not find factions plugin, This plugin will not work"));
        assertFalse(Bukkit.getPluginManager().getPlugin("RelationTPA").isEnabled());
        // The missing conf.yml shows the plugin stops before writing its defaults when Factions is
        // absent.
        assertFalse(new File(folder.toFile(), "plugins/RelationTPA/conf.yml").exists());
        server.join("alice");
        server.op("alice");
        server.command("alice", "/tpainfo");
        assertEquals("Cannot execute command 'tpainfo' in plugin RelationTPA - plugin is disabled.", last("alice"));
    }

    @Test
    void disablingThanksAndClosesTheDatabase() throws Exception {
        start(true);
        // Reads PlayerDataHandler's private connection field by reflection, so the test can see
        // the live Connection closed at shutdown.
        java.lang.reflect.Field connection = PlayerDataHandler.class.getDeclaredField("connection");
        connection.setAccessible(true);
        Connection db = (Connection) connection.get(PlayerDataHandler.getInstance);
        assertFalse(db.isClosed());
        server.stop();
        assertTrue(server.output().contains("[INFO] Thank you for using RelationTPA 1.0 by sampleauthor"));
        assertTrue(db.isClosed());
        // A fresh server is started because ServerTest's @AfterEach method calls stop on the
        // server again.
        start(true);
    }
}
