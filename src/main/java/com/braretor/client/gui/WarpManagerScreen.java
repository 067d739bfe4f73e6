/*
 * Client screen that lists warps from WarpManager and sends create, teleport, delete and link or
 * unlink requests to the server as payloads. selectedWarp keeps the id of the clicked warp. Each
 * click calls rebuildInternal, which clears the widgets and reruns init, so the list and the
 * action panel are rebuilt from WarpManager's current contents. render looks the selected warp up
 * again on every frame to show its dimension, position and links.
 */
package com.braretor.client.gui;

import com.braretor.network.payload.CreateWarpPayload;
import com.braretor.network.payload.DeleteWarpPayload;
import com.braretor.network.payload.LinkWarpPayload;
import com.braretor.network.payload.TeleportWarpPayload;
import com.braretor.warp.Warp;
import com.braretor.warp.WarpManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class WarpManagerScreen extends Screen {
    private final Screen parent;
    private EditBox nameBox;
    /**
     * Id of the clicked warp, or null when none is chosen; list clicks set it and delete clears
     * it.
     */
    private String selectedWarp = null;

    public WarpManagerScreen(Screen parent) {
        super(Component.literal("Warp Manager"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        nameBox = new EditBox(this.font, 20, 35, 150, 20, Component.literal("Nom warp"));
        nameBox.setHint(Component.literal("Nom du warp..."));
        this.addRenderableWidget(nameBox);

        this.addRenderableWidget(Button.builder(Component.literal("+ Nouveau (pos actuelle)"), b -> {
            if (!nameBox.getValue().isEmpty()) {
                // Only the typed name is sent; this screen sends no position, so the server must
                // take it from the player.
                PacketDistributor.sendToServer(new CreateWarpPayload(nameBox.getValue()));
                // Rebuilds right after sending without waiting for any reply; the Rafraîchir
                // button rebuilds again later on demand.
                rebuildInternal();
            }
        }).bounds(175, 35, 140, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Rafraîchir"), b -> rebuildInternal()).bounds(this.width-80, 35, 60, 20).build());

        int y = 65;
        // Rows sit 22 apart from y = 65; on a screen 240 high, rows at 65 through 175 fit, then y
        // reaches 197, passes 180 and the loop stops, so later warps are not listed.
        for (Warp warp : WarpManager.getAll()) {
            Button btn = Button.builder(Component.literal(warp.name + " (" + warp.dimension + ") -> " + warp.linkedTo.size() + " liens"), b -> {
                selectedWarp = warp.id;
                rebuildInternal();
            }).bounds(20, y, 200, 20).build();
            // Focus is the only mark that shows which row is selected.
            if (warp.id.equals(selectedWarp)) btn.setFocused(true);
            this.addRenderableWidget(btn);
            y += 22;
            if (y > this.height - 60) break;
        }

        // Actions for the selected warp: teleport, delete, link/unlink by destination ID
        if (selectedWarp != null) {
            // Looked up again by id, so a warp that no longer exists shows no action buttons.
            Warp selected = WarpManager.get(selectedWarp);
            if (selected != null) {
                int rx = this.width / 2 + 10;
                this.addRenderableWidget(Button.builder(Component.literal("TP Maintenant"), b -> PacketDistributor.sendToServer(new TeleportWarpPayload(selected.id))).bounds(rx, 65, 120, 20).build());
                // The selection is cleared before the rebuild, so the action panel for the deleted
                // warp goes away.
                this.addRenderableWidget(Button.builder(Component.literal("Supprimer"), b -> { PacketDistributor.sendToServer(new DeleteWarpPayload(selected.id)); selectedWarp = null; rebuildInternal(); }).bounds(rx, 90, 120, 20).build());

                // Created again on every rebuild, so any text typed in it is lost when the screen
                // rebuilds.
                EditBox idBox = new EditBox(this.font, rx, 120, 120, 20, Component.literal("ID destination"));
                idBox.setHint(Component.literal("ID warp destination"));
                this.addRenderableWidget(idBox);
                // The true flag asks for a link; nothing is sent while the box is empty.
                this.addRenderableWidget(Button.builder(Component.literal("Lier ⇄"), b -> { if (!idBox.getValue().isEmpty()) PacketDistributor.sendToServer(new LinkWarpPayload(selected.id, idBox.getValue(), true)); }).bounds(rx, 145, 60, 20).build());
                // With an empty box this sends the first existing link, or "__UNLINK__" (every link
                // to and from the warp) when the warp has none.
                this.addRenderableWidget(Button.builder(Component.literal("Délier"), b -> { String destId = idBox.getValue().isEmpty() ? (selected.linkedTo.isEmpty()?"__UNLINK__":selected.linkedTo.get(0)) : idBox.getValue(); PacketDistributor.sendToServer(new LinkWarpPayload(selected.id, destId, false)); }).bounds(rx+65, 145, 55, 20).build());
            }
        }

        this.addRenderableWidget(Button.builder(Component.literal("← Retour Mondes"), b -> Minecraft.getInstance().setScreen(parent)).bounds(20, this.height-30, 120, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Fermer"), b -> onClose()).bounds(this.width-80, this.height-30, 60, 20).build());
    }

    private void rebuildInternal() { this.clearWidgets(); init(); }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        g.fill(0, 0, this.width, this.height, 0xFF0A0A0A);
        int px = 8, py = 6, pw = this.width-16, ph = this.height-12;
        g.fill(px, py, px+pw, py+ph, 0xFF1E1E21);
        g.renderOutline(px, py, pw, ph, 0xFF2F2F33);
        g.fill(px, py, px+pw, py+30, 0xFF252529);
        g.drawCenteredString(this.font, "WARP LINK - Réseau de Téléportation", this.width/2, py+11, 0xFFFFFFFF);
        g.drawString(this.font, "Clique un warp pour voir ses liens. Cross-dimension supportée.", 20, 58, 0xFF8A8A90, false);
        if (selectedWarp != null) {
            Warp w = WarpManager.get(selectedWarp);
            if (w != null) {
                int rx = this.width/2 + 10;
                g.drawString(this.font, "Sélection: " + w.name, rx, 180, 0xFFFFFFFF, false);
                g.drawString(this.font, "Dim: " + w.dimension, rx, 192, 0xFF8A8A90, false);
                // The int casts drop the fractional part of each coordinate.
                g.drawString(this.font, "Pos: " + (int)w.x + "," + (int)w.y + "," + (int)w.z, rx, 204, 0xFF8A8A90, false);
                g.drawString(this.font, "Liens:", rx, 216, 0xFF8A8A90, false);
                int ly = 228;
                for (String link : w.linkedTo) { g.drawString(this.font, " → " + link, rx, ly, 0xFF00E676, false); ly += 10; }
                g.drawString(this.font, "Graphe:", rx, ly+5, 0xFF6A6A70, false);
                // Simple text graph
                g.drawString(this.font, "[" + w.id + "] ↔ " + w.linkedTo, rx, ly+15, 0xFF00D0FF, false);
            }
        }
        super.render(g, mx, my, pt);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean isPauseScreen() { return false; }
}
