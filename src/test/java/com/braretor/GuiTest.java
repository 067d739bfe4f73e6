/*
 * These end-to-end tests cover the admin and world manager screens. Each test runs a game through
 * Game.play with console lines for commands, key presses, clicks and typing by widget number, and
 * screen dumps, then asserts on the printed transcript. Echoed inputs such as "> screen" mark
 * where to cut the transcript, so each check reads only what followed a given input. One test also
 * reads worlds.json and the world folder, and the last calls UnifiedAdminScreen.isAllowedFrameId
 * directly.
 */
package com.braretor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braretor.client.gui.UnifiedAdminScreen;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J4 /cw gui and /cw open, J19 key M, J20 create/edit wizard, J21 clone/delete dialogs, J22 world manager screens, J23 sync refresh. */
class GuiTest {
    /**
     * JUnit gives each test method a fresh folder, so worlds, warps and config saved by one test
     * never reach another.
     */
    @TempDir Path dir;

    /** What the console printed from the last line starting with the marker on. */
    private static String from(String out, String marker) {
        // lastIndexOf takes the last occurrence, so with several "> screen" inputs this returns
        // the final dump. If the marker never appears, lastIndexOf gives -1 and substring throws,
        // which fails the test.
        return out.substring(out.lastIndexOf(marker));
    }

    @Test
    void cwGuiPointsToKeyMAndCwOpenOpensTheWorldManager() {
        // Two worlds let the search be seen filtering: "zet" must keep zeta and hide mine, and
        // typing an empty string into box 1 clears the search again.
        String out = Game.play(dir, "/cw create mine 1 void overworld", "/cw create zeta 2 void overworld", "/cw gui", "/cw open", "screen",
                "type 1 zet", "screen", "type 1 ", "screen");
        assertTrue(out.contains("Appuie sur M pour ouvrir le World Manager (ou /cw open)"), out);
        assertTrue(out.contains("[packet → Dev] braretor:open_world_manager"), out);
        // The slice runs from the first "> screen" up to the echo of "type 1 zet", so it holds
        // only the dump taken before any search.
        String screen = out.substring(out.indexOf("> screen"), out.indexOf("> type 1 zet"));
        assertTrue(screen.contains("screen WorldManagerScreen \"WorldForge - Gestionnaire de Mondes\""), out);
        assertTrue(screen.contains("Button \"Gérer les Téléports →\"") && screen.contains("VOID • OVERWORLD"), out);
        // the search box keeps its text and shows only the matching world's card and buttons
        String searched = out.substring(out.indexOf("> type 1 zet"), out.indexOf("> type 1 \n"));
        // The two leading spaces and the trailing newline match a card's title line as a whole,
        // not the name inside some other label.
        assertTrue(searched.contains("EditBox [Rechercher...] \"zet\" focused") && searched.contains("  zeta\n") && !searched.contains("  mine\n"), out);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is exactly
        // the number of TP buttons; one button means one card.
        assertEquals(1, searched.split("Button \"TP\"", -1).length - 1, out);
        // The final "> screen" comes after "type 1 " emptied the box, so both worlds must be
        // listed again.
        String cleared = from(out, "> screen");
        assertTrue(cleared.contains("  zeta\n") && cleared.contains("  mine\n"), out);
    }

    @Test
    void keyMOpensTheAdminScreenWithWorldCardsAndTheWarpTabAndItsPortalBuilder() {
        // The first key m dump lists the world card, where click 7 is its TP, click 8 opens Edit
        // and click 6 goes back to the overworld. After the second key m, click 4 reaches the warp
        // tab. From click 12, box 13 takes the portal name, boxes 14 and 15 take width 3 and
        // height 4, and box 16 searches frame blocks for "stone".
        String out = Game.play(dir, "/cw create mine 1 void overworld", "/warp create Alpha", "goto 5 70 5", "/warp create Beta",
                "key m", "screen", "click 7", "where", "click 8", "click 7", "click 6", "where",
                "key m", "click 4", "screen", "click 8", "click 11", "click 8", "click 6", "click 7",
                "goto 20 70 20", "click 12", "type 13 Porte", "type 14 3", "type 15 4", "type 16 stone", "screen", "click 18", "click 22",
                "block 20 70 20", "block 21 71 20");
        // This starts at the first dump, taken right after the first key m, so it must be the
        // admin screen itself.
        String worlds = out.substring(out.indexOf("> screen"));
        assertTrue(worlds.startsWith("> screen\nscreen UnifiedAdminScreen \"World Forge\""), out);
        assertTrue(worlds.contains("ID: mine") && worlds.contains("Seed: 1  •  VOID") && worlds.contains("7. Button \"⚡ TP\""), out);
        // The where after click 7 shows the TP button placed the player in the new world at 0.50
        // 64.00 0.50.
        assertTrue(out.contains("Dev is in braretor:mine at 0.50 64.00 0.50"), out);
        assertTrue(out.contains("clicked 8: Button \"✏ Edit\"; now CreateWorldScreen \"Éditer un Monde\""), out);
        assertTrue(out.contains("clicked 6: Button \"🏠 TP Overworld d'origine\"; screen closed\n> where\nDev is in minecraft:overworld"), out);

        // Everything from opening the warp tab onward, covering link, unlink, teleport and delete.
        String warps = out.substring(out.indexOf("> click 4"));
        assertTrue(warps.contains("📍 Alpha") && warps.contains("📍 Beta"), out);
        assertTrue(warps.contains("✓ Lien Aller-Retour (2 sens) créé :") && warps.contains("✓ Lien retiré :"), out);
        assertTrue(warps.contains("[chat → Dev] Téléporté à ") && warps.contains("✓ Warp supprimé: "), out);
        // The frame search offers allowed frames only: no sandstone, blackstone or end stone.
        String search = from(out, "> screen");
        // The last dump follows "type 16 stone", so it shows the search results. Widget 18 is
        // cobblestone, which the next click 18 picks as the frame.
        assertTrue(search.contains("17. Button \"chiseled stone bricks\"") && search.contains("18. Button \"cobblestone\""), out);
        assertFalse(search.contains("sandstone") || search.contains("blackstone") || search.contains("end stone"), out);
        // Width 3 and height 4, starting from the player's spot at 20 70 20, give corners
        // 20+3-1=22 on x and 70+4-1=73 on y.
        assertTrue(out.contains("✓ Portail construit: 20,70,20 -> 22,73,20"), out);
        // The corner block is frame, and 21 71 20 sits one block in from the frame's edges, so it
        // holds the portal block.
        assertTrue(out.contains("20, 70, 20 = Block{minecraft:cobblestone}") && out.contains("21, 71, 20 = Block{braretor:portal}"), out);
    }

    @Test
    void theWizardAndItsSubScreensCreateAndEditAWorldWithEverySetting() throws Exception {
        // "Ma Base!" typed as the name becomes the id ma_base_: the text is lower-cased and the
        // space and "!" each turn into "_". Box 2 takes the seed, box 4 the parent id and box 5
        // the display name. The final "type 1 ab" is too short to be an id.
        String out = Game.play(dir, "/cw create lobby 5 void overworld", "key m", "click 2",
                "type 1 Ma Base!", "type 2 777", "type 4 lobby", "type 5 Ma belle base", "click 6", "click 1", "click 2",
                "click 3", "esc", "click 3", "type 2 test", "click 5", "click 7",                   // mods: the test class path's Test Mod
                "click 4", "click 3", "click 8", "click 36",                                        // ores: custom, no coal
                "click 5", "click 3", "type 2 zombie", "click 11", "click 13",                      // entities: no zombie
                "click 6", "click 8", "type 3 obsidian", "click 5",                                  // flat layers: obsidian floor
                "type 3 minecraft:old_growth_spruce_taiga", "click 26",                             // and a biome id over 32 characters
                "screen", "click 8", "click 1", "click 7", "click 10",                              // no animals, keep inventory
                "type 5 ma_base", "click 8", "screen", "type 2 999", "click 6", "click 8", "click 2", "click 10",
                "click 2", "type 1 ab", "click 6", "click 9", "click 10");
        // esc on the mods sub-screen returns to the wizard instead of closing it.
        assertTrue(out.contains("escape on ModConfigScreen; now CreateWorldScreen"), out);
        // The wizard's buttons summarize what was chosen in each sub-screen after returning from
        // it.
        assertTrue(out.contains("2. CycleButton \"Dim: NETHER\"\n  3. Button \"🧩 Mods Actifs: 1 activé(s)\"\n  4. Button \"⛏ Minerais: Custom (10)\"\n  5. Button \"👾 Entités: Custom\""), out);
        // The id is the slug of "Ma Base!". Seed 777 and FLAT/NETHER are the choices made before
        // the first create.
        assertTrue(out.contains("✓ Monde 'ma_base_' créé ! Seed=777 (FLAT/NETHER)"), out);
        // When editing, the name box is read-only, so the wizard cannot change an existing world's
        // id.
        assertTrue(out.contains("1. EditBox [Nom] \"ma_base_\" read-only\n  2. EditBox [Seed] \"777\""), out);
        // The 999 typed while editing replaces seed 777, and the world is regenerated under it.
        assertTrue(out.contains("✓ Monde 'ma_base_' mis à jour et régénéré ! (Seed=999, Dim=NETHER, Type=FLAT)"), out);
        // This comes from "type 1 ab": two characters fail the 3-32 rule.
        assertTrue(out.contains("[chat → Dev] ID invalide (3-32 a-z0-9_-)"), out);

        // If ma_base_ is not in worlds.json, world stays null and the next line throws a
        // NullPointerException, which fails the test.
        JsonObject world = null;
        for (var w : JsonParser.parseString(Files.readString(dir.resolve("config/braretor/worlds.json"))).getAsJsonArray()) {
            if (w.getAsJsonObject().get("id").getAsString().equals("ma_base_")) world = w.getAsJsonObject();
        }
        JsonObject s = world.getAsJsonObject("settings");
        assertEquals("Ma belle base", world.get("displayName").getAsString());
        assertEquals("lobby", s.get("parentId").getAsString());
        assertEquals(999, s.get("seed").getAsLong());
        // The one enabled mod is the test class path's testmod, picked in the mods sub-screen.
        assertEquals("[\"testmod\"]", s.get("enabledMods").toString());
        assertFalse(s.getAsJsonObject("oreConfig").get("useDefault").getAsBoolean());
        // Coal stays in the saved list with enabled false rather than being dropped from it.
        assertTrue(s.getAsJsonObject("oreConfig").toString().contains("\"blockId\":\"minecraft:coal_ore\",\"deepslateBlockId\":\"minecraft:deepslate_coal_ore\",\"displayName\":\"Charbon\",\"enabled\":false"), s.toString());
        assertTrue(s.getAsJsonObject("entityConfig").toString().contains("\"entityId\":\"minecraft:zombie\",\"modId\":\"minecraft\",\"displayName\":\"Zombie\",\"category\":\"Monstre\",\"enabled\":false"), s.toString());
        // Obsidian, typed on the flat layers screen, is saved as the first layer at index 0.
        assertEquals("minecraft:obsidian", s.getAsJsonObject("flatLayers").getAsJsonArray("layers").get(0).getAsJsonObject().get("block").getAsString());
        // This biome id is 33 characters long and is saved whole, so the 3-32 id limit does not
        // apply to it.
        assertEquals("minecraft:old_growth_spruce_taiga", s.getAsJsonObject("flatLayers").get("biome").getAsString());
        assertFalse(s.get("spawnAnimals").getAsBoolean());
        assertFalse(s.get("spawnMonsters").getAsBoolean());
        assertTrue(s.get("keepInventory").getAsBoolean());
        // This confirms that the refused id "ab" created no world.
        assertFalse(out.contains("Monde 'ab' créé"), out);
    }

    @Test
    void cloneAndDeleteDialogsActOnTheServerAndRefuseAnEmptyId() {
        // click 9 opens the clone dialog on the world card. The first click 2 comes with an empty
        // id, and the second comes after "Mine Copie!", which slugs to mine_copie_.
        String out = Game.play(dir, "/cw create mine 1 void overworld", "key m", "click 9", "type 1 ", "click 2",
                "type 1 Mine Copie!", "click 2", "screen", "type 5 copie", "click 10", "click 2", "click 10", "click 1", "screen", "/cw list");
        // The refusal is printed before the result of click 2, with the same 3-32 message the
        // wizard uses.
        assertTrue(out.contains("[chat → Dev] ID invalide (3-32 a-z0-9_-)\nclicked 2"), out);
        assertTrue(out.contains("✓ Clone créé: mine → mine_copie_"), out);
        assertTrue(out.contains("now UnifiedAdminScreen") && out.contains("ID: mine_copie_") && out.contains("mine (copie)"), out);
        assertTrue(out.contains("clicked 2: Button \"← Retour / Annuler\"; now UnifiedAdminScreen"), out);
        assertTrue(out.contains("✓ Monde 'mine_copie_' supprimé"), out);
        // The last dump, taken after the delete dialog, no longer lists the clone.
        assertFalse(from(out, "> screen").contains("mine_copie_"), out);
        // Only the original mine is counted.
        assertTrue(out.contains("=== Mondes BrareTor (1) ==="), out);
        // Deleting also removes the clone's dimension folder from disk.
        assertFalse(Files.exists(dir.resolve("world/dimensions/braretor/mine_copie_")));
    }

    @Test
    void cwOpenLeadsToTheWarpAndPortalManagers() {
        // The first click 2 comes before any name has been typed. The warp is then created at 3 70
        // 3, the goto spot, and later inputs move the player to 50 80 50 before teleporting back.
        // Boxes 8 take warp names for Lier and Délier, and the last steps build a portal and hand
        // out the wand.
        String out = Game.play(dir, "/warp create Alpha", "goto 3 70 3", "/cw open", "click 3", "click 2", "type 1 Bravo Spot", "click 2", "screen",
                "goto 50 80 50", "click 4", "click 6", "where", "type 8 alpha", "click 9", "type 8 ALPHA", "click 10",
                "/warp link alpha bravo_spot oneway", "click 10", "/warp list", "click 7", "click 5",
                "click 4", "click 3", "click 5", "type 2 alpha", "click 7", "click 8", "block 4 71 3");
        assertEquals(1, out.split("✓ Warp '", -1).length - 1, out);  // the click with an empty name sent nothing
        // The display name "Bravo Spot" is kept, the id is its slug bravo_spot, and the position
        // is where the player stood when it was created.
        assertTrue(out.contains("✓ Warp 'Bravo Spot' créé (bravo_spot) à 3 70 3"), out);
        assertTrue(out.contains("4. Button \"Bravo Spot (minecraft:overworld) -> 0 liens\""), out);
        // After goto 50 80 50, the where that follows click 6 shows the player back at the warp's
        // 3 70 3.
        assertTrue(out.contains("Dev is in minecraft:overworld at 3.00 70.00 3.00"), out);
        // "alpha" links and "ALPHA" unlinks the same warp, so warp ids match regardless of case.
        assertTrue(out.contains("✓ Lien Aller-Retour (2 sens) créé : bravo_spot ⇄ alpha") && out.contains("✓ Lien retiré : bravo_spot ⇄ ALPHA"), out);
        // Délier on a warp with no link of its own drops the links that lead to it.
        assertTrue(out.contains("✓ Tous les liens du portail/warp 'Bravo Spot' ont été retirés") && out.contains("- alpha 'Alpha' [minecraft:overworld] @ 0"), out);
        // The /warp list printed just before click 7 shows an empty link list for the warp.
        assertTrue(from(out, "> /warp list").contains("-> liés: []\n> click 7"), out);
        assertTrue(out.contains("✓ Warp supprimé: bravo_spot"), out);
        assertTrue(out.contains("now PortalManagerScreen \"Portails - Interface 1-Clic\""), out);
        // The corners 3..5 on x and 70..73 on y make a 3-wide, 4-high frame, and 4 71 3 lies
        // inside it.
        assertTrue(out.contains("✓ Portail construit: 3,70,3 -> 5,73,3") && out.contains("4, 71, 3 = Block{braretor:portal}"), out);
        assertTrue(out.contains("✨ Baguette portail donnée !"), out);
    }

    @Test
    void aSyncFromTheServerRefreshesTheOpenScreen() {
        // Each marked action is followed by a dump; the later dumps and the final "tick 1" show
        // when the server's sync has updated the screen.
        String out = Game.play(dir, "/warp create Aaa", "/warp create Bbb",
                "/cw open", "click 3", "click 4", "type 8 bbb", "click 9", "screen",           // Lier does not rebuild by itself
                "click 11", "click 4", "click 3", "click 5", "type 1 minecraft:stone", "type 2 aaa", "click 7", "screen", // nor the portal button
                "esc", "key m", "click 4", "click 7", "screen",                                  // nor the warp tab's delete
                "click 3", "/cw create mine 1 void overworld", "tick 1", "screen");              // a tick sees the new count
        // After Lier on bbb, each of the two warp rows counts one link.
        assertTrue(out.contains("4. Button \"Aaa (minecraft:overworld) -> 1 liens\" focused\n  5. Button \"Bbb (minecraft:overworld) -> 1 liens\""), out);
        // The portal built from the portal screen appears in the list with a label starting "✦
        // aaa_1".
        assertTrue(out.contains("Button \"✦ aaa_1 "), out);
        // The slice runs from the second key m up to the /cw create command, so it covers only the
        // warp tab's delete.
        String warpTab = out.substring(out.indexOf("> key m"), out.indexOf("> /cw create mine"));
        assertTrue(warpTab.contains("✓ Warp supprimé: "), out);
        // In the warp tab's last dump after the delete, exactly two TP buttons remain.
        assertEquals(2, from(warpTab, "> screen").split("⚡ TP\"", -1).length - 1, out);
        // After /cw create and one tick, the last dump shows a world card with its TP button at
        // widget 7.
        assertTrue(from(out, "> screen").contains("7. Button \"⚡ TP\""), out);
    }

    @Test
    void pagingStaysInBoundsAndPortalSizesStayWithin2To32() {
        // Five worlds do not fit on one page, so the first dump shows Page 1 / 2, and a page holds
        // fewer than five cards. Box 5 is the search box, and boxes 11 and 12 of the portal screen
        // take sizes.
        String out = Game.play(dir, "/cw create ww1 1 void overworld", "/cw create ww2 2 void overworld", "/cw create ww3 3 void overworld",
                "/cw create ww4 4 void overworld", "/cw create ww5 5 void overworld",
                "key m", "screen", "click 24", "screen", "click 12", "type 5 ww", "screen", "type 5 ", "click 24", "click 10", "click 1", "screen",
                "click 4", "type 11 100", "type 12 1", "type 13 x", "screen");
        String first = out.substring(out.indexOf("> screen"));
        // On page 1 Précédent is inactive. On page 2 the buttons renumber to 11 and 12 because
        // fewer cards come before them.
        assertTrue(first.contains("23. Button \"◀ Précédent\" inactive\n  24. Button \"Suivant ▶\"\n") && first.contains("Page 1 / 2"), out);
        String second = first.substring(first.indexOf("> click 24"));
        assertTrue(second.contains("11. Button \"◀ Précédent\"\n  12. Button \"Suivant ▶\" inactive") && second.contains("Page 2 / 2"), out);
        // The click 12 on the inactive Suivant is refused, so paging cannot go past page 2.
        assertTrue(second.contains("widget 12 is inactive"), out);
        assertTrue(second.substring(second.indexOf("> type 5 ww")).contains("Page 1 / 2"), out);  // a new search goes back to page 1
        // Deleting the only world of the last page brings the list back to its one remaining page.
        String afterDelete = second.substring(second.indexOf("> click 1\n"));
        assertTrue(afterDelete.contains("supprimé") && afterDelete.contains("Page 1 / 1"), out);
        // No render failure or error line appears anywhere in the run, including after paging and
        // deleting.
        assertFalse(out.contains("render failed") || out.contains("error:"), out);
        // Values 100 and 1 typed into the size boxes read back as 32 and 2, so sizes are held to
        // the range 2..32.
        assertTrue(from(out, "> screen").contains("11. EditBox \"32\"\n  12. EditBox \"2\""), out);
    }

    @Test
    void frameBlocksAllowedArePlanksBambooMosaicAndTheListedStonesOnly() {
        // Planks are accepted from any namespace, and matching ignores case, as
        // MINECRAFT:Stone_Bricks shows.
        for (String id : new String[] {"minecraft:oak_planks", "othermod:maple_planks", "MINECRAFT:Stone_Bricks", "minecraft:bamboo_mosaic", "minecraft:mud_bricks"}) {
            assertTrue(UnifiedAdminScreen.isAllowedFrameId(id), id);
        }
        // null, sand and gravel ids, obsidian, blackstone and a stone outside minecraft are all
        // refused. othermod:sand_planks shows that sand excludes even an id ending in planks.
        for (String id : new String[] {null, "minecraft:sandstone", "othermod:sand_planks", "minecraft:gravel", "minecraft:obsidian", "minecraft:blackstone", "othermod:stone"}) {
            assertFalse(UnifiedAdminScreen.isAllowedFrameId(id), String.valueOf(id));
        }
    }
}
