/*
 * Tests the world commands across play sessions in a temporary directory: create for each
 * generator type and dimension, edit with and without regeneration, createsub, clone, delete with
 * confirmation, teleport, and injection again after a restart. Assertions read mod messages,
 * "where" positions and "block" probes from the log. Some also read worlds.json or the world
 * folders on disk. The helpers scan and column compare the surface heights of two worlds with
 * different seeds.
 */
package com.braretor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** World management from commands: J5 list, J6 create, J7 edit, J8 delete, J9 clone, J10 tp, J11 createsub, J2 restart. */
class WorldTest {
    /**
     * Each test starts with no worlds.json, so world counts start at zero.
     */
    @TempDir Path dir;

    @Test
    void createMakesALevelForEveryTypeAndDimension() throws Exception {
        // Seven worlds are created, covering the default, flat, void and single_biome types and
        // the overworld, nether and end dimensions, plus randomland with seed 0. Blocks are probed
        // in three of them.
        String out = Game.play(dir,
                "/cw create mine 12345 default overworld", "/cw tp mine", "where",
                "/cw create flatland 7 flat overworld", "/cw tp flatland",
                "block 0 -64 0", "block 0 -63 0", "block 0 -62 0", "block 0 -61 0", "block 0 -60 0",
                "/cw create voidland 3 void overworld", "/cw tp voidland", "block 0 -64 0", "block 0 0 0",
                "/cw create biomeland 4 single_biome overworld",
                "/cw create netherland 5 default nether", "/cw tp netherland", "block 0 0 0",
                "/cw create endland 6 default end",
                "/cw create randomland 0 default overworld");
        assertTrue(out.contains("Monde 'mine' créé !"), out);
        assertTrue(out.contains("Dev is in braretor:mine at 0.50 64.00 0.50"), out);
        assertTrue(out.contains("Vérif seeds: level.getSeed()=12345 cfgSeed=12345 randomState=RandomState{seed=12345}"), out);
        // The flat world's column at 0,0 reads bedrock at -64, dirt at -63 and -62, grass at -61
        // and air from -60.
        assertTrue(out.contains("0, -64, 0 = Block{minecraft:bedrock}\n> block 0 -63 0\n0, -63, 0 = Block{minecraft:dirt}\n> block 0 -62 0\n0, -62, 0 = Block{minecraft:dirt}\n"
                + "> block 0 -61 0\n0, -61, 0 = Block{minecraft:grass_block}\n> block 0 -60 0\n0, -60, 0 = Block{minecraft:air}"), out);
        // The void world has air at both probed heights.
        assertTrue(out.contains("0, -64, 0 = Block{minecraft:air}\n> block 0 0 0\n0, 0, 0 = Block{minecraft:air}"), out);
        assertTrue(out.contains("SingleBiomeStem configuré pour biomeland"), out);
        assertTrue(out.contains("0, 0, 0 = Block{minecraft:netherrack}"), out);
        assertTrue(out.contains("DragonFight injecté pour END custom endland"), out);
        JsonArray worlds = JsonParser.parseString(Files.readString(dir.resolve("config/braretor/worlds.json"))).getAsJsonArray();
        // randomland was given seed 0, yet no stored seed may be 0, so a 0 on the command line is
        // expected to be replaced.
        worlds.forEach(w -> assertNotEquals(0, w.getAsJsonObject().get("seed").getAsLong(), w.toString()));
        // One entry for each of the seven creates.
        assertEquals(7, worlds.size());
    }

    @Test
    void noiseTerrainFollowsTheLevelSeed() {
        String out = Game.play(dir, "/cw create aaa 1 default overworld", "/cw create bbb 2 default overworld",
                "/cw tp aaa", "/cw tp bbb");
        // the spawn of a custom level is the overworld's, but the chunk at 0,0 is generated from each seed
        assertTrue(out.contains("randomState=RandomState{seed=1}") && out.contains("randomState=RandomState{seed=2}"), out);
        // Each scan string packs a teleport and 60 block probes into one argument, separated by
        // line breaks.
        String heights = Game.play(dir, scan("aaa"), scan("bbb"));
        // The highest non-air y must differ between the two worlds.
        assertNotEquals(column(heights, 0), column(heights, 1), heights);
    }

    /**
     * Builds "/cw tp <world>" followed by one "block 5 y 5" line for each y from 40 to 99.
     */
    private static String scan(String world) {
        StringBuilder s = new StringBuilder("/cw tp " + world);
        for (int y = 40; y < 100; y++) s.append("\nblock 5 ").append(y).append(" 5");
        return s.toString();
    }

    /** The surface height in the n-th scanned column: the highest y that is not air. */
    private static int column(String out, int n) {
        // Splitting on the teleport echo leaves index 0 for the log before the first scan, so scan
        // n sits at index n + 1.
        String part = out.split("> /cw tp ")[n + 1];
        // Integer.MIN_VALUE stays the result when every probed block is air.
        int top = Integer.MIN_VALUE;
        for (String line : part.split("\n")) {
            // A probe line looks like "5, 62, 5 = Block{minecraft:stone}". Splitting on ", " gives
            // "5", "62" and "5 = Block{...}", so the second field parses to y = 62. Any line not
            // ending in air} counts as solid.
            if (line.startsWith("5, ") && !line.endsWith("air}")) top = Math.max(top, Integer.parseInt(line.split(", ")[1]));
        }
        return top;
    }

    @Test
    void createRefusesWithTheModsMessages() {
        // Only the first create succeeds. The others break one rule each: a duplicate id, a
        // 2-character id, an unknown parent, an unknown world type, and an unknown dimension.
        String out = Game.play(dir, "/cw create mine 1 flat overworld", "/cw create mine 2 flat overworld",
                "/cw create ab 1 flat overworld", "/cw create good 1 flat overworld nope",
                "/cw create good 1 weird overworld", "/cw create good 1 flat weird", "/cw list");
        assertTrue(out.contains("Erreur: Un monde avec l'id 'mine' existe déjà !"), out);
        // ab has 2 characters, below the 3 to 32 range.
        assertTrue(out.contains("Erreur: ID invalide (a-z0-9_- , 3-32 chars): ab"), out);
        assertTrue(out.contains("Erreur: Monde parent introuvable: nope"), out);
        // The enum lookup's own message reaches the chat, naming the nested enum in full.
        assertTrue(out.contains("Erreur: No enum constant com.braretor.config.WorldCreationSettings.WorldType.WEIRD"), out);
        assertTrue(out.contains("Erreur: No enum constant com.braretor.config.WorldCreationSettings.DimensionType.WEIRD"), out);
        assertTrue(out.contains("=== Mondes BrareTor (1) ==="), out);
        // No stack trace lines ("\tat ") may appear in the output; errors show as messages only.
        assertFalse(out.contains("\tat "), out);
    }

    @Test
    void listAndCreatesubShowChildWorlds() {
        // createsub takes a parent id, a child id and a seed. The call with parent nope must fail.
        String out = Game.play(dir, "/cw create parent 11 flat overworld", "/cw createsub parent child 42", "/cw createsub nope kid 1", "/cw list");
        assertTrue(out.contains("Sous-monde 'child' créé sous 'parent' (seed 42)"), out);
        assertTrue(out.contains("Erreur: Parent introuvable: nope"), out);
        assertTrue(out.contains("=== Mondes BrareTor (2) ==="), out);
        assertTrue(out.contains("- parent (FLAT/OVERWORLD) seed:11 [loaded]"), out);
        // The child shows the parent's FLAT/OVERWORLD settings with its own seed 42.
        assertTrue(out.contains("- child (FLAT/OVERWORLD) seed:42 [loaded] [sous-monde de parent]"), out);
    }

    @Test
    void editRegeneratesOnlyWhenAGenerationSettingChanges() throws Exception {
        // The first edit repeats the same seed, type and dimension, so the player stays in mine.
        // The second edit changes seed and type, which regenerates the world and sends the player
        // to the overworld.
        String out = Game.play(dir, "/cw create mine 12345 default overworld", "/cw tp mine",
                "/cw edit mine 12345 default overworld", "where",
                "/cw edit mine 999 flat overworld", "where", "/cw tp mine", "block 0 -61 0", "/cw edit nope 1 flat overworld");
        assertTrue(out.contains("Monde mine modifié (genChanged=false)") && out.contains("Toggles live mis à jour pour mine"), out);
        assertTrue(out.contains("> where\nDev is in braretor:mine"), out);
        assertTrue(out.contains("Monde mine modifié (genChanged=true)"), out);
        assertTrue(out.contains("[BrareTor] Monde 'mine' régénéré avec les nouveaux paramètres. TP vers le spawn.\n"), out);
        assertTrue(out.contains("Dev is in minecraft:overworld"), out);
        // After the edit to flat, the column shows grass_block at -61, as in the flat world above.
        assertTrue(out.contains("0, -61, 0 = Block{minecraft:grass_block}"), out);
        assertTrue(out.contains("Monde introuvable: nope"), out);

        // new custom flat layers, set in the edit screen, regenerate the world
        Path gui = dir.resolve("gui");
        Files.createDirectories(gui.resolve("config/braretor"));
        // Writes a stored flat world whose only layer is obsidian, 2 high.
        Files.writeString(gui.resolve("config/braretor/worlds.json"), "[{\"id\":\"layered\",\"displayName\":\"layered\",\"seed\":5,\"loaded\":true,"
                + "\"settings\":{\"id\":\"layered\",\"seed\":5,\"worldType\":\"FLAT\",\"flatLayers\":{\"layers\":[{\"block\":\"minecraft:obsidian\",\"height\":2}]}}}]");
        // After key m and the clicks, the test expects bedrock at -64 rather than the stored
        // obsidian layer, with genChanged=true.
        String edited = Game.play(gui, "key m", "click 8", "click 6", "click 6", "click 4", "click 26", "click 8", "click 10", "/cw tp layered", "block 0 -64 0");
        assertTrue(edited.contains("Monde layered modifié (genChanged=true)"), edited);
        assertTrue(edited.contains("0, -64, 0 = Block{minecraft:bedrock}"), edited);
    }

    @Test
    void cloneCopiesTheConfigAndTheChunksSavedOrNot() throws Exception {
        // The gold block is placed in an earlier session than the clone.
        Game.play(dir, "/cw create mine 5 flat overworld", "/cw tp mine", "place 3 -60 3 minecraft:gold_block");
        // The second clone to mine2 and the clone from nope check the taken-id and missing-source
        // errors.
        String out = Game.play(dir, "/cw tp mine", "place 40 -60 -33 minecraft:obsidian", "/cw clone mine mine2", "/cw clone mine mine2", "/cw clone nope other", "/cw tp mine2", "block 3 -60 3", "block 40 -60 -33");
        assertTrue(out.contains("Clone créé: mine -> mine2 (tout copié)"), out);
        assertTrue(out.contains("Erreur clone: ID déjà pris: mine2"), out);
        assertTrue(out.contains("Erreur clone: Source introuvable: nope"), out);
        assertTrue(out.contains("Téléporté vers mine (copie)"), out);
        assertTrue(out.contains("3, -60, 3 = Block{minecraft:gold_block}"), out);
        assertTrue(out.contains("40, -60, -33 = Block{minecraft:obsidian}"), out);  // placed since the last save
        // The clone gets its own region folder under dimensions/braretor.
        assertTrue(Files.isDirectory(dir.resolve("world/dimensions/braretor/mine2/region")));
    }

    @Test
    void deleteAsksThenRemovesLevelFilesConfigWarpsAndSubWorlds() throws Exception {
        // Creates mine and a sub-world minesub under it, then places a block so mine's level
        // folder exists on disk.
        Game.play(dir, "/cw create mine 5 flat overworld", "/cw createsub mine minesub 6", "/cw tp mine", "place 1 -60 1 minecraft:stone");
        assertTrue(Files.isDirectory(dir.resolve("world/dimensions/braretor/mine")));
        // The player stands in mine and creates a warp there. The first delete only asks for
        // confirmation, the second removes the world, and the last one finds nothing.
        String out = Game.play(dir, "/cw tp mine", "/warp create Inside", "/cw delete mine", "/cw list",
                "/cw delete mine confirm", "where", "/cw list", "/warp list", "/cw delete mine confirm");
        // Without confirm, both worlds are still listed.
        assertTrue(out.contains("Pour confirmer: /braretor delete mine confirm\n> /cw list\n[chat → Dev] === Mondes BrareTor (2) ==="), out);
        assertTrue(out.contains("[BrareTor] Monde 'mine' supprimé, TP overworld"), out);
        assertTrue(out.contains("Monde 'mine' supprimé (fichiers inclus)"), out);
        // After mine is removed, 0 worlds remain, so minesub goes with its parent.
        assertTrue(out.contains("Config 'mine' retirée de WORLDS (reste 0 mondes)"), out);
        assertTrue(out.contains("Dev is in minecraft:overworld"), out);
        assertTrue(out.contains("=== Mondes BrareTor (0) ==="), out);
        // The warp Inside, created in mine, is removed along with it.
        assertTrue(out.contains("=== Warps (0) ==="), out);
        assertTrue(out.contains("Monde introuvable: mine"), out);
        assertFalse(Files.exists(dir.resolve("world/dimensions/braretor/mine")));
    }

    @Test
    void tpReachesVanillaAndCustomWorlds() {
        // nether, end and overworld are accepted by /cw tp alongside custom ids.
        String out = Game.play(dir, "/cw create mine 5 flat overworld", "/cw tp mine", "where", "/cw tp nether", "where",
                "/cw tp end", "where", "/cw tp overworld", "where", "/cw tp nowhere");
        assertTrue(out.contains("Dev is in braretor:mine"), out);
        assertTrue(out.contains("Dev is in minecraft:the_nether"), out);
        assertTrue(out.contains("Dev is in minecraft:the_end"), out);
        assertTrue(out.contains("Dev is in minecraft:overworld"), out);
        assertTrue(out.contains("Monde introuvable: nowhere (après restart, le monde est auto-chargé au TP)"), out);
    }

    @Test
    void restartInjectsTheSavedWorldsAgain() {
        // This session only creates; the next one has to inject mine from the stored config.
        Game.play(dir, "/cw create mine 5 flat overworld");
        String out = Game.play(dir, "/cw tp mine", "where");
        assertTrue(out.contains("Monde mine injecté et chargé (seed=5, type=FLAT"), out);
        // The injection message must come before the join message.
        assertTrue(out.indexOf("Monde mine injecté") < out.indexOf("Dev joined the game"), out);
        assertTrue(out.contains("Dev is in braretor:mine"), out);
        // The world must be ready at start, not created on the fly at teleport time.
        assertFalse(out.contains("tentative création à la volée"), out);
    }
}
