/*
 * Wires the four request commands to the tpa package's executors (or the other TPAExec for tpa),
 * sets a 60-second expiry and a 5-second countdown, then drives the commands on the test server's
 * clock. The tests check that each request expires on its own timer and that a new request from
 * the same sender replaces the old one. They also check how the pending map is keyed for tpa and
 * tpahere, and that tpdecline only finds requests made to the decliner.
 */
package me.garleren.relationtpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import me.garleren.relationtpa.tpa.TPAcceptExec;
import me.garleren.relationtpa.tpa.TPAhereExec;
import me.garleren.relationtpa.tpa.TPDeclineExec;

import org.bukkit.command.CommandExecutor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The request executors of the tpa package and TPAExec, which the plugin compiles but does not
 * register, set on the plugin's commands with the config keys and the neutral preference they read.
 */
class UnregisteredExecutorsTest extends ServerTest {
    private RelationTPA plugin;

    /**
     * Takes the tpa executor as a factory, so the same setup serves both TPAExec classes.
     */
    private void startWith(Function<RelationTPA, CommandExecutor> tpa) {
        start(true);
        // Read only after start(true), because every executor below is built from this instance.
        plugin = RelationTPA.getInstance;
        // expires_in 60 and teleport_countdown 5 match the waits below: 30 + 31 = 61 seconds
        // outlasts a request, and 5 seconds covers a teleport.
        for (Map.Entry<String, Object> entry : Map.<String, Object>of("expires_in", 60, "teleport_countdown", 5,
                "rel_color_member", "&a", "rel_color_ally", "&d", "rel_color_truce", "&5",
                "rel_color_enemy", "&c", "rel_color_neutral", "&f").entrySet()) {
            plugin.config.set(entry.getKey(), entry.getValue());
        }
        plugin.getCommand("tpa").setExecutor(tpa.apply(plugin));
        plugin.getCommand("tpahere").setExecutor(new TPAhereExec(plugin));
        plugin.getCommand("tpaccept").setExecutor(new TPAcceptExec(plugin));
        plugin.getCommand("tpdecline").setExecutor(new TPDeclineExec(plugin));
        for (String name : List.of("alice", "bob", "carol", "dave")) {
            server.join(name);
            server.op(name);
            // Marks every player neutral; each expected message shows the neutral &f before the
            // name.
            plugin.neutralMap.put(server.player(name), true);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"tpa.TPAExec", "TPAExec"})
    void eachTpaRequestExpiresOnItsOwnTimer(String executor) {
        startWith(executor.equals("tpa.TPAExec") ? me.garleren.relationtpa.tpa.TPAExec::new : TPAExec::new);
        server.command("alice", "/tpa bob");
        // Alice asks at 0 s and carol at 30 s; at 61 s only alice's request has passed 60 s, so
        // the second request to bob did not reset the first.
        server.waitSeconds(30);
        server.command("carol", "/tpa bob");
        server.waitSeconds(31);
        assertEquals("&f&l(!) &7Teleportation Request to &fWilderness bob &7Expired", last("alice"));
        assertEquals("&f&l(!) &7Teleportation Request from &fWilderness alice &7Expired", last("bob"));
        assertEquals(Map.of(server.player("carol"), server.player("bob")), plugin.tpa);

        // Carol's request to bob, sent at 30 s, would expire at 90 s; at 91 s the map still holds
        // dave and carol still sees the send notice, so the new request dropped the old timer.
        server.command("carol", "/tpa dave");
        server.waitSeconds(30);
        assertEquals(server.player("dave"), plugin.tpa.get(server.player("carol")));
        assertTrue(last("carol").contains("You sent"));
        server.waitSeconds(31);
        assertEquals("&f&l(!) &7Teleportation Request to &fWilderness dave &7Expired", last("carol"));
        // The final expiry clears the request and its task.
        assertTrue(plugin.tpa.isEmpty() && plugin.taskMap.isEmpty());
    }

    @Test
    void tpahereIsAcceptedByTheInvitedPlayerAndExpiresOnItsOwnTimer() {
        startWith(me.garleren.relationtpa.tpa.TPAExec::new);
        // Alice stands at x = 5, so bob arriving at x = 5 shows the invited player is moved to the
        // sender.
        server.move("alice", 5, 64, 5);
        server.command("alice", "/tpahere bob");
        server.command("bob", "/tpaccept alice");
        assertTrue(last("alice").contains("Accepted &7your teleportation Request"));
        server.waitSeconds(5);
        assertEquals(5, server.player("bob").getLocation().getBlockX());
        assertEquals("&f&l(!) &7You teleported to &fWilderness alice", last("bob"));

        server.command("carol", "/tpahere dave");
        server.waitSeconds(30);
        server.command("alice", "/tpahere bob");
        server.waitSeconds(31);
        assertEquals("&f&l(!) &7Teleportation Request to &fWilderness dave &7Expired", last("carol"));
        assertEquals("&f&l(!) &7Teleportation Request from &fWilderness carol &7Expired", last("dave"));
        assertEquals(Map.of(server.player("bob"), server.player("alice")), plugin.tpa);
        server.command("dave", "/tpaccept carol");
        assertEquals("&c&l(!) &cRequest not found", last("dave"));
    }

    @Test
    void eachAcceptedRequesterIsTeleportedAndADeclineNeedsARequestToTheDecliner() {
        startWith(me.garleren.relationtpa.tpa.TPAExec::new);
        server.move("bob", 10, 64, 10);
        server.command("alice", "/tpa bob");
        server.command("carol", "/tpa bob");
        server.command("bob", "/tpaccept alice");
        server.command("bob", "/tpaccept carol");
        server.waitSeconds(5);
        assertEquals(10, server.player("alice").getLocation().getBlockX());
        assertEquals(10, server.player("carol").getLocation().getBlockX());
        // Both teleports finishing leaves no countdown or move-watch entries behind.
        assertTrue(plugin.inProcessMap.isEmpty() && plugin.moveCheck.isEmpty());

        server.command("alice", "/tpa carol");
        server.command("dave", "/tpa bob");
        // Alice's request goes to carol and dave's to bob, so bob has no request from alice to
        // decline.
        server.command("bob", "/tpdecline alice");
        assertEquals("&c&l(!) &cRequest not found", last("bob"));
        assertFalse(last("alice").contains("Declined"));
        // Alice's request still expires at 61 s, so the failed decline left it pending.
        server.waitSeconds(61);
        assertEquals("&f&l(!) &7Teleportation Request to &fWilderness carol &7Expired", last("alice"));
    }
}
