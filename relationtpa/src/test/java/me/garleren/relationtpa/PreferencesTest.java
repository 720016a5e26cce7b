/*
 * Checks per-player relation preferences. /tpr lists each faction relation with its setting and a
 * click that flips it. /tprservicehandler sets one relation for the sender's own uuid. A /tpa from
 * a relation set to not allowed is refused, and settings survive a quit and a restart.
 */
package me.garleren.relationtpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PreferencesTest extends ServerTest {

    /**
     * Sends /tpr and returns its last six lines: the heading, then one line each for member, ally,
     * truce, enemy and neutral.
     */
    private List<String> menu(String player) {
        server.command(player, "/tpr");
        List<String> messages = messages(player);
        return List.copyOf(messages.subList(messages.size() - 6, messages.size()));
    }

    @Test
    void tprShowsEachRelationAsAButtonThatFlipsIt() {
        aliceAndBob("ally");
        String bob = uuid("bob");
        // By default every relation is allowed except enemy. Each click passes the opposite of the
        // current value, so clicking flips it.
        assertEquals(List.of("&lTPA Preferences",
                "&f &7- &aMember &7: &aAllowed <click: /tprservicehandler " + bob + " member false>",
                "&f &7- &dAlly &7: &aAllowed <click: /tprservicehandler " + bob + " ally false>",
                "&f &7- &5Truce &7: &aAllowed <click: /tprservicehandler " + bob + " truce false>",
                "&f &7- &cEnemy &7: &cNot Allowed <click: /tprservicehandler " + bob + " enemy true>",
                "&f &7- &fNeutral &7: &aAllowed <click: /tprservicehandler " + bob + " neutral false>"), menu("bob"));
        server.join("carol");
        server.command("carol", "/tpr");
        // carol is not op and lacks relationtpa.gui, so /tpr is refused until the permission is
        // granted.
        assertEquals("&c&l(!) &cYou are not allowed to do that", last("carol"));
        server.grant("carol", "relationtpa.gui");
        assertEquals("&lTPA Preferences", menu("carol").get(0));
    }

    @Test
    void tprservicehandlerSetsThePreferenceThatTheNextRequestFollows() {
        aliceAndBob("ally");
        server.command("bob", "/tprservicehandler " + uuid("bob") + " ally false");
        assertEquals("&7Your relation setting for &dAlly &7were update to &cNot Allowed", last("bob"));
        assertTrue(menu("bob").get(2).endsWith("&dAlly &7: &cNot Allowed <click: /tprservicehandler " + uuid("bob") + " ally true>"));
        server.command("alice", "/tpa bob");
        // The refusal names the relation in lower case in its colour, here &d ally.
        assertEquals("&c&l(!)&c Player does not allow teleportation requests from &dally", last("alice"));
        server.command("bob", "/tprservicehandler " + uuid("bob") + " ally true");
        server.command("alice", "/tpa bob");
        assertTrue(last("alice").contains("You sent"));
    }

    @Test
    void tprservicehandlerChangesNothingForAnotherUuidAnUnknownRelationOrAWrongCount() {
        aliceAndBob("ally");
        List<String> before = menu("bob");
        int count = messages("bob").size();
        // Four calls that change nothing and send no reply: another player's uuid, a relation not
        // in lower case, too few arguments and too many.
        server.command("bob", "/tprservicehandler " + uuid("alice") + " ally false");
        server.command("bob", "/tprservicehandler " + uuid("bob") + " Ally false");
        server.command("bob", "/tprservicehandler " + uuid("bob") + " ally");
        server.command("bob", "/tprservicehandler " + uuid("bob") + " ally false now");
        assertEquals(count, messages("bob").size());
        assertEquals(before, menu("bob"));
        // alice changing her own truce setting must leave bob's menu as it was.
        server.command("alice", "/tprservicehandler " + uuid("alice") + " truce false");
        assertEquals(before, menu("bob"));
    }

    @Test
    void preferencesAreStoredOnQuitAndLoadedOnJoinAfterARestart() {
        aliceAndBob("ally");
        // Neutral is turned off and enemy on, both away from the defaults, so reading them back
        // proves stored values were loaded.
        server.command("bob", "/tprservicehandler " + uuid("bob") + " neutral false");
        server.command("bob", "/tprservicehandler " + uuid("bob") + " enemy true");
        // bob quits before the restart, which is when his settings are stored.
        server.quit("bob");
        restart();
        server.join("bob");
        server.op("bob");
        List<String> menu = menu("bob");
        assertTrue(menu.get(1).contains("&aMember &7: &aAllowed"));
        assertTrue(menu.get(4).contains("&cEnemy &7: &aAllowed"));
        assertTrue(menu.get(5).contains("&fNeutral &7: &cNot Allowed"));
        server.join("alice");
        server.op("alice");
        server.command("alice", "/tpa bob");
        // After the restart the factions read as neutral to each other, and bob's loaded neutral
        // setting refuses alice.
        assertEquals("&c&l(!)&c Player does not allow teleportation requests from &fneutral", last("alice"));
    }

    @Test
    void theDefaultsWrittenOnAFirstJoinAreLoadedAfterARestart() {
        aliceAndBob("ally");
        restart();
        server.join("alice");
        server.join("bob");
        server.op("alice");
        // Players who only joined got default settings stored, and once those are loaded again a
        // request goes through.
        server.command("alice", "/tpa bob");
        assertTrue(last("alice").contains("You sent"));
    }
}
