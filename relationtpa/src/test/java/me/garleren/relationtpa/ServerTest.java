package me.garleren.relationtpa;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/**
 * Starts the stand-in server in a temporary folder with this plugin (and the Factions stand-in),
 * loaded from plugin.yml and enabled as a server does.
 */
abstract class ServerTest {
    @TempDir
    Path folder;
    StandInServer server;

    StandInServer start(boolean withFactions) {
        List<File> plugins = new ArrayList<>();
        if (withFactions) {
            plugins.add(new File("../stubs/factions/target/classes"));
        }
        plugins.add(new File("target/classes"));
        server = StandInServer.start(folder.toFile(), plugins, false);
        return server;
    }

    void restart() {
        server.stop();
        start(true);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** alice (Red) and bob (Blue), both ops, with the given relation between their factions. */
    void aliceAndBob(String relation) {
        start(true);
        for (String name : List.of("alice", "bob")) {
            server.join(name);
            server.op(name);
        }
        server.command("alice", "/f join Red");
        server.command("bob", "/f join Blue");
        server.command("bob", "/f " + relation + " Red");
    }

    /** What the player received, colour codes shown as &x as the console prints them. */
    List<String> messages(String player) {
        return server.player(player).messages().stream().map(m -> m.replace('\u00A7', '&')).toList();
    }

    String last(String player) {
        List<String> messages = messages(player);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    String uuid(String player) {
        return server.player(player).getUniqueId().toString();
    }
}
