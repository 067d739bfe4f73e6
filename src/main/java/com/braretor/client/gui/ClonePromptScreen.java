/*
 * Asks for a new world id and sends a clone request for sourceId to the server. The typed id is
 * cleaned before sending, then the screen goes back to its parent without waiting for the server's
 * reply.
 */
package com.braretor.client.gui;

import com.braretor.network.payload.CloneWorldPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Prompt simple pour cloner un monde → nouvel ID.
 */
public class ClonePromptScreen extends Screen {
    private final Screen parent;
    private final String sourceId;
    private EditBox newIdBox;

    public ClonePromptScreen(Screen parent, String sourceId) {
        super(Component.literal("Cloner monde"));
        this.parent = parent;
        this.sourceId = sourceId;
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int cy = height / 2;

        // Starts with sourceId plus _copie, so confirming at once clones to that name.
        newIdBox = new EditBox(font, cx - 100, cy - 30, 200, 20, Component.literal("Nouvel ID"));
        newIdBox.setHint(Component.literal(sourceId + "_copie"));
        newIdBox.setValue(sourceId + "_copie");
        addRenderableWidget(newIdBox);

        addRenderableWidget(Button.builder(Component.literal("§a✓ Cloner (copie region/ complète)"), b -> {
            // Lower-cases the text and replaces any character outside a-z, 0-9, _ and - with an
            // underscore; for example, My World! becomes my_world_.
            String newId = newIdBox.getValue().toLowerCase().replaceAll("[^a-z0-9_\\-]", "_");
            // Only a minimum length of 3 is checked here.
            if (newId.length() >= 3) {
                // Fire-and-forget: the request is sent and a pending message is shown; any outcome
                // comes later from the server.
                PacketDistributor.sendToServer(new CloneWorldPayload(sourceId, newId));
                // Feedback immédiat
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§7⏳ Clonage '" + sourceId + "' → '" + newId + "'...")
                    );
                }
                Minecraft.getInstance().setScreen(parent);
            } else if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                    Component.literal("§cID invalide (3-32 a-z0-9_-)")
                );
            }
        }).bounds(cx - 100, cy + 0, 200, 20).build());

        addRenderableWidget(Button.builder(Component.literal("← Retour / Annuler"), b -> {
            Minecraft.getInstance().setScreen(parent);
        }).bounds(cx - 100, cy + 25, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Fond simple
        g.fill(0, 0, width, height, 0xFF0A0A0A);
        // A fixed 260 by 120 box, centred and raised 20 pixels, so the title lines sit above the
        // centred widgets.
        int boxW = 260;
        int boxH = 120;
        int boxX = width / 2 - boxW / 2;
        int boxY = height / 2 - boxH / 2 - 20;
        g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFF1E1E21);
        g.renderOutline(boxX, boxY, boxW, boxH, 0xFF2F2F33);

        g.drawCenteredString(font, "Cloner '" + sourceId + "'", width / 2, boxY + 15, 0xFFFFFFFF);
        g.drawCenteredString(font, "§7Nouvel ID pour la copie :", width / 2, boxY + 30, 0xFF8A8A90);

        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean isPauseScreen() { return false; }
}
