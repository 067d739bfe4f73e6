/*
 * Drives warps and portals through command sessions in a temporary directory. Assertions check the
 * chat, action bar, particle, position and block lines of the log. Most of them read Game.visible
 * of the log, while a few read the raw log instead. The tests cover creating, linking, using and
 * deleting warps, permission checks by op level and tags, the selection wand and the portal size
 * and frame rules, walking through portals, and converting stored portal blocks at the next start.
 */
package com.braretor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Warps and portals: J12 portal commands, J13 /warp, J14 the wand, J15 walking through, J18 permissions. */
class WarpPortalTest {
    /**
     * A fresh empty directory per test, so warps.json starts absent and warp counts start at zero.
     */
    @TempDir Path dir;

    @Test
    void warpsAreCreatedListedLinkedUsedAndDeleted() throws Exception {
        // Mine Hall is created while standing at 4 -60 4 inside the mine world, so that warp
        // records that dimension and position. The repeated Spawn Principal and the link to nope
        // exercise the duplicate and missing-warp messages.
        String out = Game.visible(Game.play(dir, "/cw create mine 5 flat overworld", "/cw tp mine", "goto 4 -60 4", "/warp create Mine Hall",
                "/cw tp overworld", "/warp create Spawn Principal", "/warp create Spawn Principal",
                "/warp create Far", "/warp link spawn_principal far oneway", "/warp link spawn_principal mine_hall twoway",
                "/warp link spawn_principal nope twoway", "/warp list",
                "/warp mine_hall", "where", "/warp nope", "where", "/warp delete mine_hall", "/warp delete mine_hall", "/warp list"));
        assertTrue(out.contains("Warp 'Spawn Principal' créé (spawn_principal) à "), out);
        assertTrue(Files.readString(dir.resolve("config/braretor/warps.json")).contains("\"id\": \"spawn_principal\""));
        assertTrue(out.contains("Warp déjà existant: spawn_principal"), out);
        assertTrue(out.contains("Warp introuvable: spawn_principal ou nope"), out);
        assertTrue(out.contains("- far 'Far' [minecraft:overworld]"), out);
        assertTrue(out.contains("liés: [far, mine_hall]"), out);
        // The twoway link adds a back link, so mine_hall lists spawn_principal. The oneway link to
        // far leaves far's own line without links.
        assertTrue(out.contains("- mine_hall 'Mine Hall' [braretor:mine] @ 4,-60,4 -> liés: [spawn_principal]"), out);
        assertTrue(out.contains("Téléporté à Mine Hall\n> where\nDev is in braretor:mine at 4.00 -60.00 4.00"), out);
        // An unknown warp leaves the player where they were, still in braretor:mine.
        assertTrue(out.contains("> /warp nope\n> where\nDev is in braretor:mine"), out);
        // The second delete of mine_hall gets the bare not-found message. The trailing newline
        // keeps it from matching the longer one seen earlier.
        assertTrue(out.contains("Warp supprimé: mine_hall") && out.contains("Warp introuvable\n"), out);
        // After the delete, two warps remain. The list line of spawn_principal must have lost
        // mine_hall and keep only far, just before the server stops.
        assertTrue(out.contains("> /warp list\n[chat → Dev] === Warps (2) ===") && out.contains("-> liés: [far]\n[server] Stopping"), out);
    }

    @Test
    void permissionsFollowOpLevelThenTags() {
        // The player starts at op level 0. Tags are then added one at a time between attempts,
        // showing that each one unlocks only its own action.
        String out = Game.visible(Game.playWith(dir, List.of("--op", "0"), "/cw list", "/braretor list", "/warp create One",
                "tag braretor_warp_create", "/warp create One", "goto 20 80 20", "/warp create Two", "/warp one",
                "tag braretor_warp_use", "/warp one", "/warp two", "tick 70", "/warp two", "where",
                "/cw list", "tag braretor_admin", "/cw list"));
        assertTrue(out.contains("[BrareTor] Sync: 0 mondes, 0 warps\n") && !out.contains("overworldSeed"), out);  // the seed is for admins
        // The dispatcher skips nodes whose requirement fails for the source, as if they were
        // absent. So without permission the line fails at the root as an unknown command, not with
        // a permission message.
        assertTrue(out.contains("> /cw list\n[chat → Dev] Unknown command 'cw'"), out);
        assertTrue(out.contains("> /braretor list\n[chat → Dev] Unknown command 'braretor'"), out);
        assertTrue(out.contains("Pas de perm: braretor.warp.create"), out);
        assertTrue(out.contains("Warp 'One' créé (one)"), out);
        // With only the create tag, using a warp is refused.
        assertTrue(out.contains("Accès refusé au warp One"), out);
        // Using two right after one reports a 3 second cooldown. "tick 70" then passes more than
        // the 60 ticks that 3 seconds make at Minecraft's 20 ticks per second, so the next /warp
        // two succeeds.
        assertTrue(out.contains("Téléporté à One\n> /warp two\n[chat → Dev] Cooldown: 3s restantes"), out);
        assertTrue(out.contains("Téléporté à Two"), out);
        // For an op-level-0 player, /cw becomes usable only once braretor_admin is added.
        assertTrue(out.contains("> tag braretor_admin\n[tag] braretor_admin added\n> /cw list\n[chat → Dev] === Mondes BrareTor (0) ==="), out);
    }

    @Test
    void wandSelectsCornersAndPortalCommandsBuildShowAndClear() {
        // The wand clicks at 0 70 0 and 3 74 0 pick opposite corners of a box 4 wide, 5 high and 1
        // deep. Obsidian is refused as a frame block, while plain stone is accepted.
        String out = Game.visible(Game.play(dir, "/warp create Dest", "/cw portal wand", "left 0 70 0", "right 3 74 0", "block 0 70 0",
                "/cw portal create minecraft:obsidian dest", "/cw portal create stone dest",
                "block 0 70 0", "block 1 71 0", "block 2 73 0", "block 3 74 0", "/warp list", "/cw portal show",
                "goto 10 70 10", "/cw portal pos1", "goto 10 71 10", "/cw portal pos2", "/cw portal create minecraft:stone_bricks dest",
                "goto 10 72 50", "/cw portal pos2", "/cw portal create minecraft:stone_bricks dest",
                "/cw portal clear", "/cw portal create minecraft:stone_bricks dest", "/cw portal help",
                "left 5 61 3", "right 8 65 3", "/cw portal create minecraft:stone_bricks ghost"));
        assertTrue(out.contains("[action bar → Dev] [Baguette] Pos1 = 0, 70, 0\n[left] cancelled"), out);
        assertTrue(out.contains("[action bar → Dev] [Baguette] Pos2 = 3, 74, 0 (ready for /cw portal create)\n[right] cancelled"), out);
        assertTrue(out.contains("Bloc de cadre non autorisé !"), out);
        // The 4x5x1 box holds 20 blocks. The inner (4-2)x(5-2) = 6 become portal, and the 14
        // around them stay frame.
        assertTrue(out.contains("Portail construit: 0,70,0 -> 3,74,0 (4x5x1 cadre=14 portail=6)"), out);
        // The corners stay stone, while the inner positions 1,71 and 2,73 read braretor:portal.
        assertTrue(out.contains("0, 70, 0 = Block{minecraft:stone}\n> block 1 71 0\n1, 71, 0 = Block{braretor:portal}\n> block 2 73 0\n2, 73, 0 = Block{braretor:portal}\n> block 3 74 0\n3, 74, 0 = Block{minecraft:stone}"), out);
        // Building the portal also creates warp dest_1 at 2,71,0, linked to dest and marked as a
        // portal.
        assertTrue(out.contains("- dest_1 'dest' [minecraft:overworld] @ 2,71,0 -> liés: [dest] [PORTAIL]"), out);
        assertTrue(out.contains("- Portail dest_1 0, 70, 0 -> 3, 74, 0 bloc=minecraft:stone -> warp [dest]"), out);
        // 0.5 70.5 0.5 is the centre of corner block 0 70 0, drawn by /cw portal show.
        assertTrue(out.contains("[particles → Dev] minecraft:end_rod x1 at 0.5 70.5 0.5"), out);
        assertTrue(out.contains("Portail trop petit ! Minimum 3 blocs de haut"), out);  // 2 high would be all frame
        // The second pos2 at 10 72 50 spans 50 - 10 + 1 = 41 blocks along z, beyond 32.
        assertTrue(out.contains("Portail trop grand ! Max 32x32"), out);
        // Once cleared, creating again reports an incomplete selection.
        assertTrue(out.contains("Sélection effacée") && out.contains("Sélection incomplète !"), out);
        // The help text is cut out between its heading and the next command, so only the help
        // itself is checked.
        String help = out.substring(out.indexOf("=== Portail 1-CLIC (auto violet visible) ==="), out.indexOf("> left 5 61 3"));
        assertTrue(help.contains("/cw portal create minecraft:stone_bricks <warp>") && !help.contains("obsidian"), out);
        // a portal for a warp that does not exist is left unlinked, not linked to itself
        assertTrue(out.substring(out.indexOf("> /cw portal create minecraft:stone_bricks ghost")).contains("Portail créé mais non lié"), out);
        assertFalse(out.contains("Portail lié à ghost"), out);
    }

    @Test
    void walkingIntoAPortalTeleportsToItsLinkedWarp() {
        // Three frames are built: one to target, one to target_1, and one to alone, whose warp is
        // then deleted. Between walks the player goes to 8 80 8, outside every frame, and time
        // passes, so each entry is a new one.
        String log = Game.play(dir, "goto 100 64 100", "/warp create Target", "/warp create Alone",
                "/cw portal wand", "left 0 70 0", "right 3 74 0", "/cw portal create minecraft:stone_bricks target",
                "left 10 70 0", "right 13 74 0", "/cw portal create minecraft:stone_bricks target_1",
                "left 20 70 0", "right 23 74 0", "/cw portal create minecraft:stone_bricks alone", "/warp delete alone",
                "goto 1.5 71 0.5", "tick 10", "where", "goto 8 80 8", "tick 20",
                "goto 11.5 71 0.5", "tick 10", "where", "tick 20", "where",
                "goto 8 80 8", "tick 20", "goto 21.5 71 0.5", "tick 10", "where",
                "place 22 72 0 minecraft:nether_portal", "goto 22.5 72 0.5", "tick 3", "where", "block 22 72 0",
                "mode creative", "break 3 70 0", "goto 1.5 71 0.5", "tick 30", "where",
                "goto 50.5 70 50.5", "place 50 70 50 minecraft:nether_portal", "tick 2", "where");
        String out = Game.visible(log);
        // Walking into the first frame sends the player to warp Target, which was created at 100
        // 64 100.
        assertTrue(out.contains("↗ Portail target → Target (minecraft:overworld)\n> where\nDev is in minecraft:overworld at 100.00 64.00 100.00"), out);
        // the second portal leads into the first: the player arrives inside it and is not sent again
        assertTrue(out.contains("↗ Portail target_1 → target (minecraft:overworld)\n> where\nDev is in minecraft:overworld at 2.00 71.00 0.50\n> tick 20\n> where\nDev is in minecraft:overworld at 2.00 71.00 0.50"), out);
        // The alone frame still exists, but its warp is gone, so the raw log records a refusal and
        // no teleport happens.
        assertTrue(log.contains("Portal 'alone_1' sans lien -> pas de TP"), log);
        // A nether portal block placed inside the third frame does not move the player. Three
        // ticks later the block reads braretor:portal again.
        assertTrue(out.contains("> tick 3\n> where\nDev is in minecraft:overworld at 22.50 72.00 0.50\n> block 22 72 0\n22, 72, 0 = Block{braretor:portal}"), out);
        assertTrue(log.contains("CANCEL vanilla travel minecraft:overworld -> minecraft:the_nether"), log);
        // Breaking corner 3 70 0 in creative damages the first frame, so standing inside it for 30
        // ticks moves nothing.
        assertTrue(log.contains("Portal 'target_1' cadre cassé -> pas de TP"), log);
        assertTrue(out.contains("> tick 30\n> where\nDev is in minecraft:overworld at 1.50 71.00 0.50"), out);
        // A nether portal placed outside any frame still takes the player to the nether.
        assertTrue(out.contains("> tick 2\n> where\nDev is in minecraft:the_nether"), out);
    }

    @Test
    void serverStartConvertsTheBlocksOfStoredPortals() {
        // The first session builds a portal and breaks one inner block in creative. The second
        // session's start is expected to convert that single block back to braretor:portal.
        Game.play(dir, "/warp create Dest", "/cw portal wand", "left 0 70 0", "right 3 74 0",
                "/cw portal create minecraft:stone_bricks dest", "mode creative", "break 1 71 0", "block 1 71 0");
        String out = Game.play(dir, "block 1 71 0");
        assertTrue(out.contains("Démarrage serveur : 1 blocs de portails convertis en braretor:portal"), out);
        assertTrue(out.contains("1, 71, 0 = Block{braretor:portal}"), out);
    }
}
