/*
 * Lets the player mark two corners, choose a frame block and a destination warp, and ask the
 * server to build a portal through a CreatePortalPayload. Corners live in instance fields and also
 * in static fields, and an instance initializer copies the cached values into each new screen, so
 * a selection survives closing and reopening. Every change goes through rebuildInternal, which
 * clears the widgets and reruns init so labels show the current selection. The lower area lists
 * the portals the client-side WarpManager knows, as buttons that do nothing.
 */
package com.braretor.client.gui;

import com.braretor.network.payload.CreatePortalPayload;
import com.braretor.network.payload.GiveWandPayload;
import com.braretor.warp.Warp;
import com.braretor.warp.WarpManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class PortalManagerScreen extends Screen {
    /**
     * Restored by the back button and also passed on to WarpManagerScreen.
     */
    private final Screen parent;
    private BlockPos pos1 = null;
    private BlockPos pos2 = null;
    private EditBox frameBox;
    private EditBox warpBox;
    /**
     * Last message, shown with § color codes; empty means nothing is drawn.
     */
    private String status = "";

    public PortalManagerScreen(Screen parent) {
        super(Component.literal("Portails - Interface 1-Clic"));
        this.parent = parent;
    }

    // Variables statiques pour garder Pos1/Pos2 en mémoire entre les ouvertures de l'écran
    private static BlockPos cachedPos1 = null;
    private static BlockPos cachedPos2 = null;
    { // Initialisation
        // Runs after the field initializers above, so the cached corners replace their null
        // defaults.
        if (cachedPos1 != null) pos1 = cachedPos1;
        if (cachedPos2 != null) pos2 = cachedPos2;
    }

    /**
     * Also called by rebuildInternal, which recreates both edit boxes. Text typed into the frame
     * or warp box is therefore reset to stone bricks and empty on every rebuild.
     */
    @Override
    protected void init() {
        // BLOC CADRE
        this.frameBox = new EditBox(this.font, 20, 42, 180, 20, Component.literal("Bloc cadre"));
        this.frameBox.setHint(Component.literal("minecraft:stone_bricks"));
        this.frameBox.setValue("minecraft:stone_bricks");
        this.addRenderableWidget(this.frameBox);

        // WARP LIÉ
        this.warpBox = new EditBox(this.font, 210, 42, 150, 20, Component.literal("Warp lié"));
        this.warpBox.setHint(Component.literal("ID warp destination"));
        // The hint shows the first warp in the manager's iteration order as an example.
        if (!WarpManager.getAll().isEmpty()) {
            Warp first = WarpManager.getAll().iterator().next();
            this.warpBox.setHint(Component.literal("ex: " + first.id));
        }
        this.addRenderableWidget(this.warpBox);

        // BOUTONS SÉLECTION (Pos1, Pos2)
        this.addRenderableWidget(Button.builder(
                Component.literal(this.pos1 != null ? "Pos1: " + this.pos1.toShortString() : "📍 Définir Pos1 (mes pieds)"),
                button -> {
                    LocalPlayer p = Minecraft.getInstance().player;
                    if (p != null) {
                        // blockPosition is the block containing the player's feet.
                        this.pos1 = p.blockPosition(); // pieds du joueur
                        cachedPos1 = this.pos1; // garde en mémoire
                        this.status = "§aPos1 = " + this.pos1.toShortString() + " (reste en mémoire)";
                        rebuildInternal();
                    }
                }).bounds(20, 70, 170, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.literal(this.pos2 != null ? "Pos2: " + this.pos2.toShortString() : "📍 Définir Pos2 (mes pieds)"),
                button -> {
                    LocalPlayer p = Minecraft.getInstance().player;
                    if (p != null) {
                        // Standing on the same block for both corners gives a 1-wide column from
                        // the feet up to feet + 2, i.e. 3 blocks tall.
                        this.pos2 = p.blockPosition().above(2); // y+2 pour hauteur 3
                        cachedPos2 = this.pos2; // garde en mémoire
                        this.status = "§aPos2 = " + this.pos2.toShortString() + " (reste en mémoire)";
                        rebuildInternal();
                    }
                }).bounds(200, 70, 170, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.literal("⟲ Pos2 = Pos1 + 3x3"),
                button -> {
                    if (this.pos1 != null) {
                        // E.g. Pos1 (10,64,5) gives Pos2 (12,67,5): 3 blocks along X, 4 along Y,
                        // in the plane z = 5.
                        this.pos2 = this.pos1.offset(2, 3, 0);
                        cachedPos2 = this.pos2; // garde en mémoire
                        this.status = "§aAuto 3x3 depuis Pos1 (persistant)";
                        rebuildInternal();
                    }
                }).bounds(380, 70, 110, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("✖ Effacer"), b -> {
            // The static cache is cleared as well, so the next opening of the screen also starts
            // empty.
            this.pos1 = null; this.pos2 = null; cachedPos1 = null; cachedPos2 = null; this.status = "§7Sélection effacée"; rebuildInternal();
        }).bounds(380, 96, 60, 20).build());

        // BOUTON PRINCIPAL "CRÉER PORTAIL VIOLET"
        this.addRenderableWidget(Button.builder(
                Component.literal("✦ CRÉER PORTAIL VIOLET (1-CLIC)"),
                button -> {
                    // Only checks that both corners are set; the status is updated without waiting
                    // for any reply.
                    if (this.pos1 != null && this.pos2 != null) {
                        // An empty frame box falls back to stone bricks. Unlike the warp id, the frame
                        // id is not trimmed.
                        String frame = this.frameBox.getValue().isEmpty() ? "minecraft:stone_bricks" : this.frameBox.getValue();
                        String warpId = this.warpBox.getValue().trim();
                        // intérieur laissé vide : toujours violet vanilla
                        PacketDistributor.sendToServer(new CreatePortalPayload(this.pos1, this.pos2, frame, "", warpId));
                        this.status = "§7⏳ Création portail violet...";
                    } else {
                        this.status = "§cDéfinis Pos1 et Pos2 d'abord !";
                    }
                }).bounds(20, 96, 260, 20).build());

        // BOUTON BAGUETTE
        this.addRenderableWidget(Button.builder(Component.literal("🪄 Baguette"), b -> {
            PacketDistributor.sendToServer(new GiveWandPayload());
            this.status = "§aBaguette donnée (clic gauche/droit = pos via baguette aussi)";
        }).bounds(285, 96, 90, 20).build());

        // BOUTON RAFRAÎCHIR (pour voir nouveaux portails)
        this.addRenderableWidget(Button.builder(Component.literal("↻ Rafraîchir"), b -> rebuildInternal()).bounds(this.width - 80, 42, 60, 20).build());

        // LISTE DES PORTAILS EXISTANTS
        int y = 125;
        // Only warps with a portal and a first corner are listed. The loop stops once y passes
        // height - 40, before the footer.
        for (Warp w : WarpManager.getAll()) {
            if (w.portal != null && w.portal.pos1 != null) {
                String info = w.id + " " + w.portal.pos1.toShortString() + "→" + w.portal.pos2.toShortString() + " → " + w.linkedTo;
                this.addRenderableWidget(Button.builder(Component.literal("✦ " + info), b -> {
                    // aucune action au clic
                }).bounds(20, y, 360, 16).build());
                y += 18;
                if (y > this.height - 40) break;
            }
        }

        this.addRenderableWidget(Button.builder(Component.literal("← Retour"), b -> Minecraft.getInstance().setScreen(this.parent)).bounds(20, this.height - 28, 80, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Gérer Warps →"), b -> Minecraft.getInstance().setScreen(new WarpManagerScreen(this.parent))).bounds(this.width - 120, this.height - 28, 100, 20).build());
    }

    private void rebuildInternal() {
        this.clearWidgets();
        this.init();
    }

    /**
     * Public so code outside the screen can trigger the same rebuild.
     */
    public void refresh() { rebuildInternal(); }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Fond sombre + panneau central
        g.fill(0, 0, this.width, this.height, 0xFF0A0A0A);
        // The panel fills the window apart from an 8 px side margin and a 6 px top and bottom
        // margin.
        int pw = this.width - 16;
        int ph = this.height - 12;
        int px = 8;
        int py = 6;
        g.fill(px, py, px + pw, py + ph, 0xFF1E1E21);
        g.renderOutline(px, py, pw, ph, 0xFF2F2F33);

        // Header
        g.fill(px, py, px + pw, py + 30, 0xFF252529);
        g.drawCenteredString(this.font, "PORTAILS — Création 1-CLIC (violet vanilla, pas de commande)", this.width / 2, py + 11, 0xFF00D0FF);

        // Labels
        g.drawString(this.font, "Cadre:", 20, 32, 0xFF8A8A90, false);
        g.drawString(this.font, "Warp lié:", 210, 32, 0xFF8A8A90, false);

        // Statut sélection
        String sel = "Sélection: " + (pos1 != null ? pos1.toShortString() : "?") + " → " + (pos2 != null ? pos2.toShortString() : "?");
        g.drawString(this.font, sel, 20, 116, 0xFFFFFFFF, false);
        if (!status.isEmpty()) {
            g.drawString(this.font, status, 20, 116, 0xFF00E676, false); // dessiné par-dessus la sélection
        }

        // Info
        g.drawString(this.font, "Portails existants:", 20, 120, 0xFF8A8A90, false);
        g.drawString(this.font, "Marche DANS le violet pour TP. Cadre au choix, intérieur toujours violet.", 20, this.height - 40, 0xFF6A6A70, false);

        // Called last so the widgets paint over the panel and labels.
        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty so no vanilla background covers the fill drawn in render.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Pas de fond vanilla pour garder le style
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
