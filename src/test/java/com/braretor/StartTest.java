/*
 * Runs whole play sessions against a fresh temporary directory and checks three things: that the
 * mod starts and registers its commands, that the world and warp lists survive a stop and a
 * restart through the two JSON files under config/braretor, and that a login sends both sync
 * payloads. Each test asserts on substrings of the returned log. It passes the log as the failure
 * message, so a failed assertion prints all of it.
 */
package com.braretor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1 mod loading, J2 start/stop with worlds.json and warps.json, J3 login sync. */
class StartTest {
    /**
     * JUnit gives each test its own empty directory, so files written by one test never reach
     * another.
     */
    @TempDir Path dir;

    @Test
    void modLoadsRegistersItsPartsAndAnswersCommands() {
        String out = Game.play(dir, "/cw list", "place 0 100 0 braretor:portal", "block 0 100 0", "/cw nothing");
        assertTrue(out.contains("[BrareTor] Mod initialisé"), out);
        assertTrue(out.contains("14 payloads enregistrés"), out);
        assertTrue(out.contains("Commandes enregistrées: /braretor, /cw, /warp"), out);
        assertTrue(out.contains("=== Mondes BrareTor (0) ==="), out);
        assertTrue(out.contains("0, 100, 0 = Block{braretor:portal}"), out);
        // The last command has no matching node under cw, so the test accepts either parse error
        // wording.
        assertTrue(out.contains("Unknown") || out.contains("Incorrect argument 'nothing'"), out);
        assertFalse(out.contains("Exception"), out);
    }

    @Test
    void stopWritesBothFilesAndTheNextStartReadsThemBack() throws Exception {
        // This first session only creates a warp and a world. The files are read after it returns.
        Game.play(dir, "/warp create Spawn Principal", "/cw create mine 12345 void overworld");
        // The warp named "Spawn Principal" is expected under the id spawn_principal, lowercased
        // with the space turned into an underscore.
        assertTrue(Files.readString(dir.resolve("config/braretor/warps.json")).contains("\"spawn_principal\""));
        assertTrue(Files.readString(dir.resolve("config/braretor/worlds.json")).contains("\"mine\""));

        // A second session on the same directory must list the world and the warp without creating
        // them again, so they can only come from the files.
        String out = Game.play(dir, "/cw list", "/warp list");
        assertTrue(out.contains("=== Mondes BrareTor (1) ==="), out);
        assertTrue(out.contains("- mine (VOID/OVERWORLD) seed:12345 [loaded]"), out);
        assertTrue(out.contains("=== Warps (1) ==="), out);
        assertTrue(out.contains("Sauvegarde des configs..."), out);
    }

    @Test
    void loginSyncCountsWorldsAndWarpsAndTheClientHandlesBothPayloads() throws Exception {
        Files.createDirectories(dir.resolve("config/braretor"));
        // The files are written before the session starts, so the login sync must count exactly
        // one world and two warps.
        Files.writeString(dir.resolve("config/braretor/worlds.json"),
                "[{\"id\":\"lobby\",\"displayName\":\"Lobby\",\"seed\":7,\"settings\":{\"id\":\"lobby\",\"displayName\":\"Lobby\",\"seed\":7,\"worldType\":\"FLAT\"},\"loaded\":true}]");
        Files.writeString(dir.resolve("config/braretor/warps.json"),
                "[{\"id\":\"a\",\"name\":\"A\",\"dimension\":\"minecraft:overworld\"},{\"id\":\"b\",\"name\":\"B\",\"dimension\":\"braretor:lobby\"}]");
        String out = Game.play(dir, "key m", "screen");
        assertTrue(out.contains("[BrareTor] Sync: 1 mondes, 2 warps | overworldSeed="), out);
        // (?s) lets .* cross line breaks, and \d{3,} only asks for a size of at least 100 bytes,
        // not an exact one.
        assertTrue(out.matches("(?s).*\\[packet → Dev] braretor:sync_worlds \\(\\d{3,} bytes\\).*"), out);
        assertTrue(out.matches("(?s).*\\[packet → Dev] braretor:sync_warps \\(\\d{3,} bytes\\).*"), out);
        assertFalse(out.contains("client error"), out);
        // Lobby is the displayName written into worlds.json above.
        assertTrue(out.contains("Lobby"), out);
    }
}
