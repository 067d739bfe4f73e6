/*
 * Confirms deletion of one world. A single click on the delete button sends a delete request with
 * the world id to the server, shows a pending chat message and returns to the parent screen.
 * Cancelling only goes back.
 */
package com.braretor.client.gui;

import com.braretor.network.payload.DeleteWorldPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Prompt de confirmation suppression monde.
 */
public class ConfirmDeleteScreen extends Screen {
    private final Screen parent;
    private final String worldId;

    public ConfirmDeleteScreen(Screen parent, String worldId) {
        super(Component.literal("Confirmer suppression"));
        this.parent = parent;
        this.worldId = worldId;
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int cy = height / 2;

        // No second confirmation follows; this click sends the request at once.
        addRenderableWidget(Button.builder(Component.literal("§c✖ Supprimer définitivement '" + worldId + "'"), b -> {
            PacketDistributor.sendToServer(new DeleteWorldPayload(worldId));
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                    Component.literal("§7⏳ Suppression de '" + worldId + "' en cours...")
                );
            }
            // Goes back right away without waiting for the server to report the result.
            Minecraft.getInstance().setScreen(parent);
        }).bounds(cx - 100, cy - 10, 200, 20).build());

        addRenderableWidget(Button.builder(Component.literal("← Retour / Annuler"), b -> {
            Minecraft.getInstance().setScreen(parent);
        }).bounds(cx - 100, cy + 15, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // An opaque full-screen fill, used instead of the empty renderBackground, hides whatever
        // is behind the prompt.
        g.fill(0, 0, width, height, 0xFF0A0A0A);
        // The box is 60 pixels narrower than the screen on each side, so long world ids in the
        // text still fit.
        int boxW = width - 120;
        int boxH = 100;
        int boxX = width / 2 - boxW / 2;
        int boxY = height / 2 - boxH / 2 - 20;
        g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFF1E1E21);
        g.renderOutline(boxX, boxY, boxW, boxH, 0xFF2F2F33);

        g.drawCenteredString(font, "§c⚠ Supprimer le monde ?", width / 2, boxY + 15, 0xFFFFFFFF);
        g.drawCenteredString(font, "§7'" + worldId + "' + fichiers region/", width / 2, boxY + 30, 0xFF8A8A90);
        g.drawCenteredString(font, "§7et warps liés seront effacés", width / 2, boxY + 40, 0xFF8A8A90);

        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean isPauseScreen() { return false; }
}
