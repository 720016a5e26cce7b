/*
 * Drives the whole request flow between alice in faction Red and bob in Blue. It covers the /tpa
 * and /tpahere messages with their click buttons, and acceptance followed by a five-second
 * countdown. The countdown moves the sender for /tpa or the asked player for /tpahere. It also
 * covers decline, expiry after expires_in seconds, and cancelling by leaving one's block. Refusals
 * cover bad input, missing permission, the receiver's relation preference and a third player
 * answering.
 */
package me.garleren.relationtpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class TeleportRequestTest extends ServerTest {

    /**
     * Compares block coordinates only, so any position inside the same block matches.
     */
    private static void assertAt(Location location, int x, int z) {
        assertEquals(x, location.getBlockX());
        assertEquals(z, location.getBlockZ());
    }

    @Test
    void tpaSendsTheRequestAndTheAnswerButtons() {
        aliceAndBob("ally");
        server.command("alice", "/tpa bob");
        // {fc} became &d for ally, {rs} the ** role prefix and {faction} the tag Blue.
        assertEquals("&d&l(!) &7You sent &d**Blue bob&7 a teleportation request", last("alice"));
        List<String> bob = messages("bob");
        // TPAExec's four lines: the request, then accept and deny lines that start with the same
        // use_accept_deny prefix, then the expiry notice showing expires_in as 60.
        assertEquals(List.of("&d**Red alice &7sent you a teleportation request",
                "&f&d * &7Click or type: &f&d&n/tpaccept alice&7 to Accept <click: /tpaccept alice>",
                "&f&d * &7Click or type: &f&d&n/tpdecline alice&7 to Decline <click: /tpdecline alice>",
                "&7Teleportation request will expire in &d60 seconds"), bob.subList(bob.size() - 4, bob.size()));
    }

    @Test
    void tpahereSendsTheHereRequest() {
        aliceAndBob("truce");
        server.command("alice", "/tpahere bob");
        assertEquals("&7You requested &5**Blue bob &7to teleport to your location", last("alice"));
        List<String> bob = messages("bob");
        // Truce shows in &5. The line is fourth from last because the two answer lines and the
        // expiry notice follow it.
        assertEquals("&5**Red alice &7Requested you to teleport to them", bob.get(bob.size() - 4));
    }

    @Test
    void acceptedTpaTeleportsTheSenderAfterTheCountdownToWhereTheReceiverStandsThen() {
        aliceAndBob("ally");
        server.command("alice", "/tpa bob");
        server.command("bob", "/tpaccept alice");
        assertTrue(messages("alice").contains("&d&l(!)&7 &d**Blue bob &aAccepted &7your teleportation Request"));
        assertEquals("&d&l(!)&7 You &aAccepted&7 &d**Red alice&7's teleportation Request", last("bob"));
        // bob moving does not cancel a /tpa. alice lands where bob stands when the countdown ends,
        // not where he stood on accepting.
        server.move("bob", 10, 64, 10);
        // At 4.9 seconds alice is still at 0,0; by 5.1 she is at 10,10.
        server.waitSeconds(4.9);
        assertAt(server.player("alice").getLocation(), 0, 0);
        server.waitSeconds(0.2);
        assertAt(server.player("alice").getLocation(), 10, 10);
        List<String> alice = messages("alice");
        assertEquals(List.of("&d&l(!) &7Teleporting...", "&d&l(!) &7You teleported to &d**Blue bob"),
                alice.subList(alice.size() - 2, alice.size()));
    }

    @Test
    void acceptedTpahereTeleportsTheReceiver() {
        aliceAndBob("ally");
        // alice moves before asking, so /tpahere brings bob to 5,5 while alice stays.
        server.move("alice", 5, 64, 5);
        server.command("alice", "/tpahere bob");
        server.command("bob", "/tpaccept alice");
        server.waitSeconds(5);
        assertAt(server.player("bob").getLocation(), 5, 5);
        assertAt(server.player("alice").getLocation(), 5, 5);
        assertEquals("&d&l(!) &7You teleported to &d**Red alice", last("bob"));
    }

    @Test
    void declineTellsBothAndEndsTheRequest() {
        aliceAndBob("ally");
        server.command("alice", "/tpa bob");
        server.command("bob", "/tpdecline alice");
        assertEquals("&d&l(!)&7 &d**Blue bob &cDeclined &7your teleportation Request", last("alice"));
        assertEquals("&d&l(!)&7 You &cDeclined&7 &d**Red alice&7's teleportation request", last("bob"));
        // The decline removed the request, so a later accept finds nothing.
        server.command("bob", "/tpaccept alice");
        assertEquals("&c&l(!) &cRequest not found", last("bob"));
        // Past the 60-second expiry no expired message arrives, so the decline also ended the
        // timer.
        server.waitSeconds(61);
        assertTrue(last("alice").contains("Declined"));
    }

    @Test
    void anUnansweredRequestExpiresAfterExpiresInSeconds() {
        aliceAndBob("ally");
        server.command("alice", "/tpa bob");
        // At 59 seconds the request is still pending; by 61 both sides have received their expired
        // messages.
        server.waitSeconds(59);
        assertTrue(last("alice").contains("You sent"));
        server.waitSeconds(2);
        assertEquals("&d&l(!) &7Teleportation Request to &d**Blue bob &7Expired", last("alice"));
        assertEquals("&d&l(!) &7Teleportation Request from &d**Red alice &7Expired", last("bob"));
        // Expiry cleared the pending request, so alice can send again.
        server.command("alice", "/tpa bob");
        assertTrue(last("alice").contains("You sent"));
    }

    @Test
    void movingToAnotherBlockCancelsTheTpaCountdownButTurningOrJumpingDoesNot() {
        aliceAndBob("ally");
        server.command("alice", "/tpa bob");
        server.command("bob", "/tpaccept alice");
        // A jump to y 66 over x 0, z 0 and bob's move leave the countdown running: alice's last
        // message is still the do-not-move warning.
        server.move("alice", 0.7, 66, 0.3);
        server.move("bob", 3, 64, 0);
        assertTrue(last("alice").contains("Do &nnot&7 move"));
        // x 1.2 lies in block 1, so this move cancels. Six seconds later alice is still at 1,0,
        // not teleported.
        server.move("alice", 1.2, 64, 0.3);
        assertEquals("&c&l(!) &cCanceled pending teleportation process: You moved", last("alice"));
        server.waitSeconds(6);
        assertAt(server.player("alice").getLocation(), 1, 0);
    }

    @Test
    void movingCancelsTheTpahereCountdownOfTheReceiverWhoMoved() {
        aliceAndBob("ally");
        server.command("alice", "/tpahere bob");
        server.command("bob", "/tpaccept alice");
        // alice moving does not cancel; bob, the one to be teleported, does cancel by moving to z
        // 2.
        server.move("alice", 4, 64, 4);
        server.move("bob", 0, 64, 2);
        assertEquals("&c&l(!) &cCanceled pending teleportation process: You moved", last("bob"));
        assertTrue(last("alice").contains("Accepted"));
        server.waitSeconds(6);
        assertAt(server.player("bob").getLocation(), 0, 2);
    }

    @Test
    void requestsAreRefusedForBadInput() {
        aliceAndBob("ally");
        // One refusal each: no argument, an unknown name, oneself, a second request while one is
        // pending, and the console.
        server.command("alice", "/tpa");
        assertEquals("&c&l(!) &cMissing arguments!", last("alice"));
        server.command("alice", "/tpa carol");
        assertEquals("&c&l(!) &cPlayer not found!", last("alice"));
        server.command("alice", "/tpa alice");
        assertEquals("&c&l(!)&c You cannot send a teleportation request to yourself", last("alice"));
        server.command("alice", "/tpa bob");
        server.command("alice", "/tpahere bob");
        assertEquals("&c&l(!) &cYou already have a pending teleportation request", last("alice"));
        server.consoleCommand("/tpa bob");
        assertEquals("[INFO] This cannot be used in console", server.output().get(server.output().size() - 1));
    }

    @Test
    void withoutPermissionNoRequestOrAnswerIsTaken() {
        aliceAndBob("ally");
        // carol is neither op nor granted any permission, so she can neither send nor answer.
        server.join("carol");
        server.command("carol", "/tpa bob");
        assertEquals("&c&l(!) &cYou are not allowed to do that", last("carol"));
        server.command("alice", "/tpa carol");
        server.command("carol", "/tpaccept alice");
        assertEquals("&c&l(!) &cYou are not allowed to do that", last("carol"));
        server.command("carol", "/tpdecline alice");
        assertEquals("&c&l(!) &cYou are not allowed to do that", last("carol"));
    }

    @Test
    void theReceiversRelationPreferenceDecides() {
        // Enemy is refused by default, so no request is stored and bob has nothing to accept.
        // After /f neutral, the same /tpa goes through in neutral's &f.
        aliceAndBob("enemy");
        server.command("alice", "/tpa bob");
        assertEquals("&c&l(!)&c Player does not allow teleportation requests from &cenemy", last("alice"));
        server.command("bob", "/tpaccept alice");
        assertEquals("&c&l(!) &cRequest not found", last("bob"));
        server.command("bob", "/f neutral Red");
        server.command("alice", "/tpa bob");
        assertEquals("&f&l(!) &7You sent &f**Blue bob&7 a teleportation request", last("alice"));
    }

    @Test
    void onlyTheAskedPlayerCanAnswerARequest() {
        aliceAndBob("ally");
        server.join("carol");
        server.op("carol");
        server.command("alice", "/tpa bob");
        // Only bob, the asked player, can answer alice's request; for carol it does not exist.
        server.command("carol", "/tpaccept alice");
        assertEquals("&c&l(!) &cRequest not found", last("carol"));
        server.command("carol", "/tpdecline alice");
        assertEquals("&c&l(!) &cRequest not found", last("carol"));
        // A bare /tpaccept is refused without using up the request, which bob then accepts.
        server.command("bob", "/tpaccept");
        assertEquals("&c&l(!) &cMissing arguments!", last("bob"));
        server.command("bob", "/tpaccept alice");
        assertTrue(last("bob").contains("Accepted"));
    }
}
