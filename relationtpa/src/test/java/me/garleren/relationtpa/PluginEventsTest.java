/*
 * Checks that the plugin's own events reach a listener registered by another plugin, each at its
 * moment. A request fires RequestSent, an accept fires StartTeleportation, and the end of the
 * countdown fires TeleportationFinished. A decline fires TeleportationDeclined, and a move during
 * a countdown fires TeleportationCanceledByMovement. Recorder appends one line per event: the
 * event name, the sender and receiver names and, except for declines, the request type.
 */
package me.garleren.relationtpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import me.garleren.relationtpa.pluginevents.RequestSent;
import me.garleren.relationtpa.pluginevents.StartTeleportation;
import me.garleren.relationtpa.pluginevents.TeleportationCanceledByMovement;
import me.garleren.relationtpa.pluginevents.TeleportationDeclined;
import me.garleren.relationtpa.pluginevents.TeleportationFinished;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class PluginEventsTest extends ServerTest {

    public static class Recorder implements Listener {
        final List<String> seen = new ArrayList<>();

        @EventHandler
        public void on(RequestSent e) {
            seen.add(e.getEventName() + " " + e.getSender().getName() + " " + e.getReceiver().getName() + " " + e.getType());
        }

        @EventHandler
        public void on(StartTeleportation e) {
            seen.add(e.getEventName() + " " + e.getSender().getName() + " " + e.getReceiver().getName() + " " + e.getType());
        }

        @EventHandler
        public void on(TeleportationDeclined e) {
            seen.add(e.getEventName() + " " + e.getSender().getName() + " " + e.getReceiver().getName());
        }

        @EventHandler
        public void on(TeleportationFinished e) {
            seen.add(e.getEventName() + " " + e.getSender().getName() + " " + e.getReceiver().getName() + " " + e.getType());
        }

        @EventHandler
        public void on(TeleportationCanceledByMovement e) {
            seen.add(e.getEventName() + " " + e.getSender().getName() + " " + e.getReceiver().getName() + " " + e.getType());
        }
    }

    @Test
    void eachPluginEventReachesAListenerOfAnotherPluginAtItsMoment() {
        aliceAndBob("ally");
        Recorder recorder = new Recorder();
        // Registered under the Factions plugin, so the events are received from outside
        // RelationTPA.
        Bukkit.getPluginManager().registerEvents(recorder, Bukkit.getPluginManager().getPlugin("Factions"));

        server.command("alice", "/tpa bob");
        assertEquals(List.of("RequestSent alice bob TPA"), recorder.seen);
        server.command("bob", "/tpaccept alice");
        assertEquals("StartTeleportation alice bob TPA", recorder.seen.get(1));
        // Five seconds covers the countdown, which TeleportRequestTest shows ends between 4.9 and
        // 5.1 seconds.
        server.waitSeconds(5);
        assertEquals("TeleportationFinished alice bob TPA", recorder.seen.get(2));

        server.command("alice", "/tpahere bob");
        server.command("bob", "/tpdecline alice");
        // Indices 3 and 4 follow the three lines recorded for the accepted /tpa.
        assertEquals(List.of("RequestSent alice bob TPAHERE", "TeleportationDeclined alice bob"), recorder.seen.subList(3, 5));

        server.command("alice", "/tpahere bob");
        server.command("bob", "/tpaccept alice");
        // With /tpahere, bob is the player teleported, so his move to another block cancels the
        // countdown. The event still names alice as sender.
        server.move("bob", 7, 64, 7);
        assertEquals("TeleportationCanceledByMovement alice bob TPAHERE", recorder.seen.get(recorder.seen.size() - 1));
        // Eight in all: three for the /tpa, two for the declined /tpahere, and RequestSent,
        // StartTeleportation and the cancel for the last one. So nothing fired twice, and the
        // cancelled teleport never finished.
        assertEquals(8, recorder.seen.size());
    }
}
