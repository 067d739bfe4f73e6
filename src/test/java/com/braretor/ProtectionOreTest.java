/*
 * These tests check world rules through full game runs. Each test writes worlds.json into the
 * temporary game folder before calling Game.play, then matches the transcript. Spawn checks split
 * the output at each "/cw tp" to get one part per world. Ore checks scan a whole chunk with block
 * queries and rerun the game in the same folder to see what persisted between runs.
 */
package com.braretor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** World rules: J16 protection by the world's settings, J17 custom ore generation. The test mod "testmod" is on the class path. */
class ProtectionOreTest {
    /**
     * JUnit gives each test method a fresh folder, so each test starts from its own worlds.json.
     */
    @TempDir Path dir;

    /**
     * This must be called before Game.play. Rewriting the file between two runs in the same folder
     * changes the settings the next run sees.
     */
    private void worlds(String json) throws Exception {
        Files.createDirectories(dir.resolve("config/braretor"));
        Files.writeString(dir.resolve("config/braretor/worlds.json"), json);
    }

    /**
     * settings is a raw fragment of JSON members inserted after the seed, so it must not begin
     * with a comma. For example, world("a", "\"worldType\":\"FLAT\"") gives a settings object of
     * id a, displayName a, seed 5 and worldType FLAT.
     */
    private static String world(String id, String settings) {
        return "{\"id\":\"" + id + "\",\"displayName\":\"" + id + "\",\"seed\":5,\"loaded\":true,\"settings\":{\"id\":\"" + id
                + "\",\"displayName\":\"" + id + "\",\"seed\":5," + settings + "}}";
    }

    @Test
    void spawnFlagsModsAndEntityRulesDecideWhoJoinsACustomWorld() throws Exception {
        // prot turns off monsters, NPCs and the warden, enables no mods, and refuses pig by rule.
        // calm turns off animals and enables testmod.
        worlds("[" + world("prot", "\"worldType\":\"FLAT\",\"spawnMonsters\":false,\"spawnNpcs\":false,\"generateWarden\":false,\"enabledMods\":[],"
                + "\"entityConfig\":{\"useDefault\":false,\"rules\":[{\"entityId\":\"minecraft:pig\",\"modId\":\"minecraft\",\"enabled\":false}]}")
                + "," + world("calm", "\"worldType\":\"FLAT\",\"spawnAnimals\":false,\"enabledMods\":[\"testmod\"]") + "]");
        String out = Game.play(dir, "/cw tp prot", "spawn minecraft:zombie", "spawn minecraft:cow", "spawn minecraft:villager",
                "spawn minecraft:wandering_trader", "spawn minecraft:warden", "spawn minecraft:pig", "spawn testmod:critter",
                "/cw tp calm", "spawn minecraft:cow", "spawn minecraft:bat", "spawn minecraft:zombie", "spawn testmod:critter",
                "/cw tp overworld", "spawn minecraft:zombie", "spawn testmod:critter");
        // Piece 0 is the output before the first teleport; pieces 1, 2 and 3 are prot, calm and
        // the overworld.
        String[] worlds = out.split("> /cw tp ");
        for (String refused : new String[] {"zombie", "villager", "wandering_trader", "warden", "pig"}) {
            // \[[^]]*] skips the bracketed details after the entity id, so only the result word
            // that follows is matched.
            assertTrue(worlds[1].matches("(?s).*minecraft:" + refused + "\\[[^]]*] refused.*"), refused + "\n" + out);
        }
        // Cow is admitted in prot: animals are not turned off there and no rule names cow.
        assertTrue(worlds[1].contains("minecraft:cow[") && worlds[1].matches("(?s).*minecraft:cow\\[[^]]*] added.*"), out);
        // testmod is not in prot's empty enabledMods, so its critter is refused.
        assertTrue(worlds[1].matches("(?s).*testmod:critter\\[[^]]*] refused.*"), out);
        // With spawnAnimals false, calm refuses cow and bat but admits zombie, and it admits
        // critter because testmod is enabled there.
        assertTrue(worlds[2].matches("(?s).*minecraft:cow\\[[^]]*] refused.*minecraft:bat\\[[^]]*] refused.*minecraft:zombie\\[[^]]*] added.*testmod:critter\\[[^]]*] added.*"), out);
        // The overworld has no custom settings, so it admits both.
        assertTrue(worlds[3].matches("(?s).*minecraft:zombie\\[[^]]*] added.*testmod:critter\\[[^]]*] added.*"), out);
    }

    @Test
    void interactionHandlersFilterItemsAndBlocksOfInactiveModsAndResyncBlocks() throws Exception {
        worlds("[" + world("prot", "\"worldType\":\"FLAT\",\"enabledMods\":[]") + "]");
        // visible strips log lines so that chat, packets and handler results read in order. The
        // wand's left and right clicks set the corners 4 -60 0 and 7 -56 0, and 5 -59 0 lies
        // inside the portal built between them.
        String out = Game.visible(Game.play(dir, "/cw tp prot", "goto 0 -60 0", "/warp create Here", "/cw portal wand",
                "left 4 -60 0", "right 7 -56 0", "/cw portal create minecraft:stone here",
                "right 5 -59 0", "break 5 -59 0", "hold testmod:wrench", "right 5 -59 0", "use", "spawn minecraft:cow", "attack", "interact",
                "place 1 -60 1 testmod:tin_ore", "place 1 -60 1 minecraft:stone", "tick 1", "hold minecraft:compass", "attack",
                "break 0 -61 2", "tick 1", "mode adventure", "tick 1", "tick 1",
                "/cw tp overworld", "hold testmod:wrench", "use", "break 0 200 0"));
        // prot enables no mods at all, so even this mod's own portal block counts as inactive when
        // right-clicked.
        assertTrue(out.contains("> right 5 -59 0\n[chat → Dev] [BrareTor] Bloc inactif : le mod 'braretor' est désactivé dans ce monde !\n[right] cancelled"), out);
        // The speed stays 1.0, yet the block is not broken: the break is refused rather than
        // slowed.
        assertTrue(out.contains("> break 5 -59 0\n[break] Block{braretor:portal} speed 1.0\n[break] Block{braretor:portal} not broken"), out);
        // Holding the wrench, the same right-click is refused because of the item, with a
        // different message.
        assertTrue(out.contains("> right 5 -59 0\n[chat → Dev] [BrareTor] Objet bloqué : le mod 'testmod' est désactivé ici !\n[right] cancelled"), out);
        assertTrue(out.contains("Objet bloqué : le mod 'testmod' est désactivé dans ce monde !\n[use] 1 testmod:wrench cancelled"), out);
        assertTrue(out.contains("Arme bloquée : le mod 'testmod' est inactif dans ce monde !\n[attack] cancelled"), out);
        assertTrue(out.contains("Objet inactif pour le mod 'testmod' !\n[interact] minecraft:cow"), out);
        assertTrue(out.contains("Bloc bloqué : le mod 'testmod' est inactif dans ce monde !\n[place] Block{testmod:tin_ore} cancelled"), out);
        // Tin is refused and stone is placed at 1 -60 1, and the next tick sends that block to the
        // client as stone.
        assertTrue(out.contains("> tick 1\n[packet → Dev] BlockUpdate 1, -60, 1 = Block{minecraft:stone}"), out);
        // A compass belongs to minecraft, so the attack goes through and lowers the cow's health
        // to 19.0.
        assertTrue(out.matches("(?s).*> attack\n\\[attack] minecraft:cow\\[[^]]*] health 19.0.*"), out);
        // The broken block is sent as air right away and again on the next tick.
        assertTrue(out.contains("[packet → Dev] BlockUpdate 0, -61, 2 = Block{minecraft:air}\n[break] Block{minecraft:grass_block} broken at 0, -61, 2\n> tick 1\n[packet → Dev] BlockUpdate 0, -61, 2 = Block{minecraft:air}"), out);
        // Adventure mode is switched back to survival on the next tick. The tick after that sends
        // nothing more before the teleport.
        assertTrue(out.contains("> tick 1\n[packet → Dev] GameEvent game mode = survival\n[chat → Dev] [BrareTor] Gamemode corrigé: aventure → survie\n> tick 1\n> /cw tp"), out);
        // In the overworld the same wrench is used normally.
        assertTrue(out.contains("[use] 1 testmod:wrench used"), out);
        // Breaking at 0 200 0 reports speed 1.0, and no break anywhere in the run reports speed
        // 0.0.
        assertTrue(out.contains("[break] Block{minecraft:air} speed 1.0") && !out.contains("speed 0.0"), out);
    }

    /** Scans the chunk at 0,0 from y -64 to 40. */
    private static String scan() {
        // That is 16 x 16 x 105 = 26880 block queries, one per line. The last newline is stripped
        // because Game.play adds its own separators.
        StringBuilder s = new StringBuilder();
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = -64; y <= 40; y++) s.append("block ").append(x).append(' ').append(y).append(' ').append(z).append('\n');
        return s.toString().strip();
    }

    /**
     * Diamonds from y -64 to 16 at a 100% chance with veins of 8.
     */
    private static final String DIAMONDS = "\"oreConfig\":{\"useDefault\":false,\"ores\":[{\"blockId\":\"minecraft:diamond_ore\","
            + "\"deepslateBlockId\":\"minecraft:deepslate_diamond_ore\",\"fromY\":-64,\"toY\":16,\"spawnChancePercent\":100,\"veinSize\":8,\"enabled\":true}]}";

    @Test
    void oresAppearOnlyInTheirRangeAndAChunkIsPopulatedOnce() throws Exception {
        // Two DEFAULT worlds that differ only in the ore config.
        worlds("[" + world("ores", "\"worldType\":\"DEFAULT\"," + DIAMONDS) + "," + world("plain", "\"worldType\":\"DEFAULT\"") + "]");
        String out = Game.play(dir, "/cw tp ores", scan(), "/cw tp plain", scan());
        String[] parts = out.split("> /cw tp ");
        // Group 4 captures the deepslate_ prefix, which is used to check where deepslate variants
        // appear.
        Matcher ore = Pattern.compile("(-?\\d+), (-?\\d+), (-?\\d+) = Block\\{minecraft:(deepslate_)?diamond_ore}").matcher(parts[1]);
        int count = 0;
        String first = null;
        while (ore.find()) {
            int y = Integer.parseInt(ore.group(2));
            // a vein starts within -64..16 and walks at most veinSize - 1 blocks up
            assertTrue(y <= 16 + 7, ore.group());
            // Below y 0 only the deepslate variant may appear, and at 0 or above only the plain
            // one: y -5 must be deepslate_diamond_ore and y 3 diamond_ore.
            assertEquals(y < 0, ore.group(4) != null, ore.group());
            // The first ore found is kept as "x y z" for the next two runs.
            if (first == null) first = ore.group(1) + " " + y + " " + ore.group(3);
            count++;
        }
        // The range covers 81 layers at a 100% chance, and the test requires more than 20 ore
        // blocks.
        assertTrue(count > 20, out);
        assertFalse(parts[2].contains("diamond"), "useDefault true leaves the terrain alone");

        // The second run in the same folder replaces that ore with stone, and the third run reads
        // it back. Stone there shows that loading the chunk again did not place ores a second
        // time.
        String again = Game.play(dir, "/cw tp ores", "place " + first + " minecraft:stone");
        assertTrue(again.contains("[place] Block{minecraft:stone}"), again);
        String third = Game.play(dir, "/cw tp ores", "block " + first);
        assertTrue(third.contains(first.replace(" ", ", ") + " = Block{minecraft:stone}"), "populated twice:\n" + third);
    }

    @Test
    void oresOfAModThatIsNotEnabledAreRemoved() throws Exception {
        // testmod is enabled in the first run so its ore can be placed at both heights.
        worlds("[" + world("tin", "\"worldType\":\"DEFAULT\",\"enabledMods\":[\"testmod\"]") + "]");
        String out = Game.play(dir, "/cw tp tin", "place 1 -30 1 testmod:tin_ore", "place 2 5 2 testmod:tin_ore");
        assertTrue(out.contains("[place] Block{testmod:tin_ore} at 1, -30, 1"), out);
        // The rewrite enables no mods but lists tin in a custom ore config, so the next run must
        // remove the tin placed earlier.
        worlds("[" + world("tin", "\"worldType\":\"DEFAULT\",\"enabledMods\":[],\"oreConfig\":{\"useDefault\":false,\"ores\":[{\"blockId\":\"testmod:tin_ore\","
                + "\"fromY\":-64,\"toY\":64,\"spawnChancePercent\":100,\"veinSize\":8,\"enabled\":true}]}") + "]");
        out = Game.play(dir, "/cw tp tin", "block 1 -30 1", "block 2 5 2");
        // Tin below y 0 becomes deepslate, and tin above it becomes stone.
        assertTrue(out.contains("1, -30, 1 = Block{minecraft:deepslate}"), out);
        assertTrue(out.contains("2, 5, 2 = Block{minecraft:stone}"), out);
    }
}
