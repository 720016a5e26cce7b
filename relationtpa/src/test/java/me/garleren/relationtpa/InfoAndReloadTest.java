/*
 * Checks /tpainfo and /tpareload on a started server. A permitted player and the console see the
 * author, the version and both links, and a player without permission is refused. A reload makes
 * edits to config.yml and messages.yml take effect.
 */
package me.garleren.relationtpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class InfoAndReloadTest extends ServerTest {

    @Test
    void tpainfoShowsAuthorVersionAndBothLinks() {
        start(true);
        server.join("alice");
        server.grant("alice", "relationtpa.info");
        server.command("alice", "/tpainfo");
        // messages() turns the section sign into &, and click targets show as <click: ...> after
        // the text.
        assertEquals(List.of("&bRelation&eTPA&7 by &3[sampleauthor]&7", "Version: 1.0",
                "&f&7Useful Links: &f&6Spigot&f &f&cPatreon <click: https://spigot.example/members/author/> <click: https://patreon.example/author/>"),
                messages("alice"));
        server.join("bob");
        server.command("bob", "/tpainfo");
        // Read without messages(), so the section-sign colour codes appear as sent.
        assertEquals("\u00A7c\u00A7l(!) \u00A7cYou are not allowed to do that", server.player("bob").messages().get(0));
        server.consoleCommand("/tpainfo");
        assertTrue(server.output().containsAll(List.of("RelationTPA by [sampleauthor]", "Version: 1.0",
                "Spigot Link: https://spigot.example/members/author/", "Patreon Link: https://patreon.example/author/")));
    }

    @Test
    void tpareloadReadsConfigAndMessagesAgain() throws Exception {
        start(true);
        RelationTPA plugin = RelationTPA.getInstance;
        Path data = new File(folder.toFile(), "plugins/RelationTPA").toPath();
        // config.yml is left holding only install: 2, so install changing from 1 to 2 shows
        // whether a reload read the file.
        Files.writeString(data.resolve("config.yml"), "install: 2\n");
        Path messages = data.resolve("messages.yml");
        Files.writeString(messages, Files.readString(messages).replaceAll("not_allowed: .*", "not_allowed: '&4Nope'"));
        server.join("bob");
        server.command("bob", "/tpareload");
        // bob lacks relationtpa.reload, so nothing reloads. The refusal uses the old not_allowed
        // text, and install stays 1.
        assertEquals("&c&l(!) &cYou are not allowed to do that", last("bob"));
        assertEquals(1, plugin.config.getInt("install"));
        server.consoleCommand("/tpareload");
        assertEquals("[CONSOLE] &bRelation&eTPA&7 reloaded config.yml and messages.yml", server.output().get(server.output().size() - 1));
        // The console reload updated both the cached config field and what getConfig returns.
        assertEquals(2, plugin.config.getInt("install"));
        assertEquals(2, plugin.getConfig().getInt("install"));
        server.command("bob", "/tpareload");
        // The refusal now shows the edited not_allowed text, because the console reload re-read
        // messages.yml.
        assertEquals("&4Nope", last("bob"));
        server.grant("bob", "relationtpa.reload");
        server.command("bob", "/tpareload");
        assertEquals("&bRelation&eTPA&7 reloaded config.yml and messages.yml", last("bob"));
    }
}
