/*
 * Client screen that gathers an anchor position, a portal name, a width and height and a frame
 * block id, then sends one CreatePortalPayload holding two opposite corners to the server. All
 * choices live in fields. Any action that changes the layout calls rebuild, which clears the
 * widgets and runs init again, so labels, the visible block rows and the create button caption are
 * always rebuilt from those fields. refreshFiltered fills filteredBlocks from the block registry,
 * and scrollOffset picks which slice init turns into buttons. render paints the panels and text,
 * then lets the widgets draw on top.
 */
package com.braretor.client.gui;

import com.braretor.network.payload.CreatePortalPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Portal wizard: the player sets the anchor at their own position, enters a NAME (= warp),
 * picks a SIZE (free or presets) and a frame block from the registry (modded blocks included),
 * then asks the server to create the portal.
 */
public class PortalWizardScreen extends Screen {
    private final Screen parent;
    /**
     * Stays null until the position button is pressed, and the create button refuses to send while
     * it is null.
     */
    private BlockPos anchorPos = null;
    private String portalName = "";
    /**
     * Width and height start at 4x5, and the box responders keep them within 1-32 and 2-32.
     */
    private int portalWidth = 4;
    private int portalHeight = 5;
    /**
     * Registry id string sent to the server as is; init compares it with each row's id to put a
     * check mark on the chosen row.
     */
    private String selectedBlock = "minecraft:obsidian";

    private EditBox nameBox;
    private EditBox widthBox;
    private EditBox heightBox;
    private EditBox searchBox;
    private String searchQuery = "";
    private List<Block> filteredBlocks = new ArrayList<>();
    /**
     * Index in filteredBlocks of the first row shown; a new search query resets it to 0.
     */
    private int scrollOffset = 0;
    /**
     * Message drawn by render, starting with a § color code (green for success, red for errors,
     * gray for pending).
     */
    private String status = "";

    public PortalWizardScreen(Screen parent) {
        super(Component.literal("Assistant Portail - Nouveau"));
        this.parent = parent;
        refreshFiltered("");
    }

    /**
     * Keeps every registered block whose id or display name contains the query, ignoring case, so
     * an empty query keeps all of them; for example "obs" keeps minecraft:obsidian and
     * minecraft:crying_obsidian.
     */
    private void refreshFiltered(String q) {
        filteredBlocks.clear();
        String ql = q.toLowerCase();
        for (Block b : BuiltInRegistries.BLOCK) {
            ResourceLocation rl = BuiltInRegistries.BLOCK.getKey(b);
            if (rl == null) continue;
            String id = rl.toString().toLowerCase();
            if (ql.isEmpty() || id.contains(ql) || b.getName().getString().toLowerCase().contains(ql)) {
                filteredBlocks.add(b);
            }
        }
        // Sorting by the full id string groups blocks by namespace first, so modded blocks gather
        // under their own prefix.
        filteredBlocks.sort((a, b) -> BuiltInRegistries.BLOCK.getKey(a).toString().compareTo(BuiltInRegistries.BLOCK.getKey(b).toString()));
        // The cap applies after sorting, so a broad query lists only the alphabetically first 200
        // ids, and the "found" counter then shows 200.
        if (filteredBlocks.size() > 200) filteredBlocks = filteredBlocks.subList(0, 200);
    }

    @Override
    protected void init() {
        // STEP 1: Where to place
        addRenderableWidget(Button.builder(
            Component.literal(anchorPos != null ? "📍 Ancre: " + anchorPos.toShortString() + " ✓" : "📍 Portail à ma position actuelle"),
            b -> {
                // The anchor is the block under the player at the moment of the click; rebuild is
                // needed so the button label shows the new position.
                var player = Minecraft.getInstance().player;
                if (player != null) {
                    anchorPos = player.blockPosition();
                    status = "§aAncre définie à " + anchorPos.toShortString();
                    rebuild();
                }
            }).bounds(20, 40, 220, 20).build());

        // STEP 2: Portal name = warp destination
        nameBox = new EditBox(font, 20, 70, 220, 20, Component.literal("Nom portail"));
        nameBox.setHint(Component.literal("Ex: PortailSpawn (nom du warp)"));
        nameBox.setValue(portalName);
        nameBox.setResponder(s -> portalName = s);
        addRenderableWidget(nameBox);

        // STEP 3: Size chooser (width x height)
        widthBox = new EditBox(font, 20, 100, 100, 20, Component.literal("Largeur"));
        widthBox.setHint(Component.literal("Largeur (1-32)"));
        widthBox.setValue(String.valueOf(portalWidth));
        // Input outside the range is clamped and input that does not parse is ignored: "50" gives
        // 32, "0" gives 1, and "" or "abc" keep the previous width while the box still shows the
        // typed text.
        widthBox.setResponder(s -> { try { portalWidth = Math.max(1, Math.min(32, Integer.parseInt(s))); } catch(Exception ignored){} });
        addRenderableWidget(widthBox);

        heightBox = new EditBox(font, 140, 100, 100, 20, Component.literal("Hauteur"));
        heightBox.setHint(Component.literal("Hauteur (2-32)"));
        heightBox.setValue(String.valueOf(portalHeight));
        // Same as the width box, but the lower bound is 2, so "1" gives a height of 2.
        heightBox.setResponder(s -> { try { portalHeight = Math.max(2, Math.min(32, Integer.parseInt(s))); } catch(Exception ignored){} });
        addRenderableWidget(heightBox);

        // Size presets
        addRenderableWidget(Button.builder(Component.literal("3x4"), b -> { portalWidth = 3; portalHeight = 4; widthBox.setValue("3"); heightBox.setValue("4"); }).bounds(260, 100, 40, 20).build());
        addRenderableWidget(Button.builder(Component.literal("5x5"), b -> { portalWidth = 5; portalHeight = 5; widthBox.setValue("5"); heightBox.setValue("5"); }).bounds(305, 100, 40, 20).build());
        addRenderableWidget(Button.builder(Component.literal("10x20"), b -> { portalWidth = 10; portalHeight = 20; widthBox.setValue("10"); heightBox.setValue("20"); }).bounds(350, 100, 55, 20).build());

        // STEP 4: Block search + list (supports modded blocks)
        // Typing rebuilds the screen, and the new box takes the focus back so typing goes on.
        boolean searching = searchBox != null && searchBox.isFocused();
        searchBox = new EditBox(font, 20, 130, 220, 20, Component.literal("Rechercher bloc"));
        searchBox.setHint(Component.literal("🔍 Loupe: obsidian, quartz, ... (mods inclus)"));
        searchBox.setValue(searchQuery);
        // The list is filtered before the rebuild so the new rows come from the new query, shown
        // from its first row.
        searchBox.setResponder(s -> { searchQuery = s; scrollOffset = 0; refreshFiltered(s); rebuild(); });
        addRenderableWidget(searchBox);
        if (searching) setFocused(searchBox);

        int listX = 20; int listY = 155; int listW = 220; int listH = 90; int rowH = 20;
        // 90 / 22 gives 4 visible rows.
        int visible = listH / (rowH + 2);
        // Shows at most 4 rows, fewer near the end: 10 blocks at offset 8 give 2 rows.
        for (int i = 0; i < Math.min(filteredBlocks.size() - scrollOffset, visible); i++) {
            Block b = filteredBlocks.get(i + scrollOffset);
            String id = BuiltInRegistries.BLOCK.getKey(b).toString();
            String label = id.equals(selectedBlock) ? "✓ " + id : id;
            addRenderableWidget(Button.builder(Component.literal(label), btn -> {
                // Each button captures the id of its own row, so a click picks that block even
                // after the list scrolls.
                selectedBlock = id;
                status = "§aCadre choisi: " + selectedBlock;
                rebuild();
            }).bounds(listX, listY + i * (rowH + 2), listW - 20, rowH).build());
        }
        addRenderableWidget(Button.builder(Component.literal("▲"), b -> { if (scrollOffset > 0) { scrollOffset--; rebuild(); } }).bounds(250, 155, 20, 20).build());
        // Scrolls down only while a row exists past the window; with 10 blocks and 4 visible rows
        // the offset stops at 6.
        addRenderableWidget(Button.builder(Component.literal("▼"), b -> { if (scrollOffset + visible < filteredBlocks.size()) { scrollOffset++; rebuild(); } }).bounds(250, 175, 20, 20).build());
        // Display only: first shown position over the list size, never showing 0 as the total;
        // clicking it does nothing.
        addRenderableWidget(Button.builder(Component.literal("↕ " + (scrollOffset+1) + "/" + Math.max(1, filteredBlocks.size())), b -> {}).bounds(250, 205, 20, 20).build());

        // FINAL: GO
        addRenderableWidget(Button.builder(Component.literal("✦ CRÉER PORTAIL VIOLET " + portalWidth + "x" + portalHeight), b -> {
            if (anchorPos == null) { status = "§cDéfinis d'abord l'ancre (ta position)"; return; }
            if (portalName.isEmpty()) { status = "§cChoisis un nom pour le portail"; return; }
            if (portalWidth < 1 || portalHeight < 2) { status = "§cTaille invalide (min 1x2)"; return; }
            var p = Minecraft.getInstance().player;
            boolean zAxis = true;
            if (p != null) {
                // getYRot can be negative or above 360, so this folds it into 0-360: -90 becomes
                // 270, which falls in the 225-315 band and makes zAxis false.
                float yaw = ((p.getYRot() % 360) + 360) % 360;
                // If facing N/S (yaw near 0/180), build along X (west-east). If facing E/W, build along Z.
                if ((yaw > 45 && yaw < 135) || (yaw > 225 && yaw < 315)) zAxis = false;
            }
            BlockPos corner1 = anchorPos;
            // Height always grows upward from the anchor, and width runs along X when zAxis is
            // true, else along Z; anchor (10,64,20) at 4x5 gives corner2 (13,68,20) on X or
            // (10,68,23) on Z.
            BlockPos corner2 = zAxis ? new BlockPos(anchorPos.getX() + portalWidth - 1, anchorPos.getY() + portalHeight - 1, anchorPos.getZ())
                                     : new BlockPos(anchorPos.getX(), anchorPos.getY() + portalHeight - 1, anchorPos.getZ() + portalWidth - 1);
            PacketDistributor.sendToServer(new CreatePortalPayload(corner1, corner2, selectedBlock, portalName, ""));
            // Only a pending message; nothing in this screen reads a reply or updates the status
            // after sending.
            status = "§7⏳ Création du portail '" + portalName + "' " + portalWidth + "x" + portalHeight + " en " + selectedBlock + "...";
        }).bounds(280, 155, 200, 30).build());

        addRenderableWidget(Button.builder(Component.literal("← Retour"), b -> Minecraft.getInstance().setScreen(parent)).bounds(20, this.height - 28, 80, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Annuler"), b -> Minecraft.getInstance().setScreen(parent)).bounds(this.width - 100, this.height - 28, 80, 20).build());
    }

    /**
     * Because init reads every field, this call is how any change becomes visible in labels, rows
     * and the button caption.
     */
    private void rebuild() { clearWidgets(); init(); }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Opaque fills drawn here stay visible because renderBackground below is left empty.
        g.fill(0, 0, this.width, this.height, 0xFF0A0A0A);
        int px = 8, py = 6, pw = this.width - 16, ph = this.height - 12;
        g.fill(px, py, px + pw, py + ph, 0xFF1E1E21);
        g.renderOutline(px, py, pw, ph, 0xFF2F2F33);
        g.fill(px, py, px + pw, py + 30, 0xFF252529);
        g.drawCenteredString(this.font, "PORTAIL WIZARD — Méthode 1-CLIC à ta position", this.width / 2, py + 11, 0xFF00D0FF);

        g.drawString(this.font, "1. Va où tu veux le portail → clique 'À ma position'", 20, 30, 0xFF8A8A90, false);
        g.drawString(this.font, "2. Nom du portail (warp):", 20, 60, 0xFF8A8A90, false);
        g.drawString(this.font, "3. Taille (ex: 10x20):", 20, 90, 0xFF8A8A90, false);
        g.drawString(this.font, "4. Cadre (loupe, mods inclus):", 20, 120, 0xFF8A8A90, false);
        g.drawString(this.font, "Sélection: " + selectedBlock, 280, 120, selectedBlock.equals("minecraft:obsidian") ? 0xFF8A8A90 : 0xFF00E676, false);
        g.drawString(this.font, filteredBlocks.size() + " blocs trouvés", 20, 250, 0xFF6A6A70, false);
        if (!status.isEmpty()) g.drawString(this.font, status, 280, 190, 0xFFFFFFFF, false);
        g.drawString(this.font, "Ancre: " + (anchorPos != null ? anchorPos.toShortString() : "non définie") + "  Taille: " + portalWidth + "x" + portalHeight, 280, 140, 0xFFFFFFFF, false);
        // Called last so the widgets draw over the panels and text.
        super.render(g, mx, my, pt);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean isPauseScreen() { return false; }
}
