/*
 * Builds and draws the world-manager screen: a search box, navigation buttons and a grid of up to
 * six world cards taken from WorldConfigManager. init() creates every widget, including four
 * action buttons per card, and render() paints the panels and card text underneath them. Both
 * methods call filteredWorlds() and use the same grid constants, so a card's buttons line up with
 * its drawn footer only while the two stay in step. Each keystroke in the search box calls
 * refresh(), which drops every widget and runs init() again. Buttons either open a child screen
 * with this screen as parent, send a teleport payload, or close the screen.
 */
package com.braretor.client.gui;

import com.braretor.config.WorldConfig;
import com.braretor.config.WorldConfigManager;
import com.braretor.config.WorldCreationSettings;
import com.braretor.network.payload.TeleportWorldPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class WorldManagerScreen extends Screen {

    private EditBox searchBox;

    public WorldManagerScreen() {
        super(Component.literal("WorldForge - Gestionnaire de Mondes"));
    }

    @Override
    protected void init() {
        // Horizontal centre, used only to place the two bottom navigation buttons side by side
        // around the middle.
        int cx = this.width / 2;

        // Barre de recherche: typing rebuilds the screen, and the new box keeps the text and focus
        String query = searchBox != null ? searchBox.getValue() : "";
        // This reads the old box before it is replaced, so the rebuilt box knows whether the user
        // was typing in it.
        boolean searching = searchBox != null && searchBox.isFocused();
        searchBox = new EditBox(font, 20, 42, 220, 20, Component.literal("Rechercher..."));
        searchBox.setHint(Component.literal("Rechercher un monde..."));
        // The value is set before the responder is installed, so restoring the query does not fire
        // refresh() from inside init() and start a loop.
        searchBox.setValue(query);
        searchBox.setResponder(text -> refresh());
        addRenderableWidget(searchBox);
        // Restoring focus lets typing carry on after each rebuild. Without it, every keystroke
        // would blur the box.
        if (searching) setFocused(searchBox);

        // Bouton créer
        addRenderableWidget(Button.builder(
            Component.literal("+ Créer un Monde"),
            btn -> Minecraft.getInstance().setScreen(new CreateWorldScreen(this))
        ).bounds(this.width - 148, 42, 128, 20).build());

        // Bouton gestion warps
        addRenderableWidget(Button.builder(
            Component.literal("Gérer les Téléports →"),
            btn -> Minecraft.getInstance().setScreen(new WarpManagerScreen(this))
        ).bounds(cx - 100, this.height - 28, 95, 20).build());

        // Bouton portails
        addRenderableWidget(Button.builder(
            Component.literal("Portails ✦"),
            btn -> Minecraft.getInstance().setScreen(new PortalManagerScreen(this))
        ).bounds(cx + 5, this.height - 28, 95, 20).build());

        // Bouton fermer
        addRenderableWidget(Button.builder(
            Component.literal("✕"),
            btn -> this.onClose()
        ).bounds(this.width - 24, 8, 16, 16).build());

        // Générer les boutons d'action pour chaque monde
        List<WorldConfig> worlds = filteredWorlds();

        // Grid constants duplicated in render(). Changing one copy without the other moves the
        // buttons off their cards.
        int cols = 3;
        int cardWidth = 140;
        int cardHeight = 96;
        int startX = 20;
        int startY = 70;
        int gap = 12;

        // The cap of six fills two rows of three. Matches beyond the sixth get no card or buttons,
        // though render's counter still includes them.
        for (int i = 0; i < Math.min(worlds.size(), 6); i++) {
            WorldConfig world = worlds.get(i);
            int col = i % cols;
            int row = i / cols;
            int x = startX + col * (cardWidth + gap);
            // The +76 places buttons inside the footer strip that render() paints from y+72 to
            // y+96. For example, i = 4 gives col 1, row 1, so x = 20 + 152 = 172 and the card top
            // is 70 + 108 = 178; the buttons then sit at y = 254.
            int y = startY + row * (cardHeight + gap) + 76;

            // Bouton TP
            addRenderableWidget(Button.builder(Component.literal("TP"), btn -> {
                // The teleport itself is left to the server; the chat line below is only local
                // feedback and is skipped when no player exists.
                PacketDistributor.sendToServer(new TeleportWorldPayload(world.id));
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§7⏳ Téléportation vers '" + world.id + "'...")
                    );
                }
            }).bounds(x + 4, y, 28, 16).build());

            // Bouton Modifier
            addRenderableWidget(Button.builder(Component.literal("⚙"), btn -> {
                // The config is looked up again at click time rather than reusing the captured
                // card object, so the editor gets whatever the manager holds now.
                WorldConfig fresh = WorldConfigManager.get(world.id);
                Minecraft.getInstance().setScreen(new CreateWorldScreen(this, fresh));
            }).bounds(x + 34, y, 26, 16).build());

            // Bouton Cloner
            addRenderableWidget(Button.builder(Component.literal("⎘"), btn -> {
                Minecraft.getInstance().setScreen(new ClonePromptScreen(this, world.id));
            }).bounds(x + 62, y, 26, 16).build());

            // Bouton Supprimer
            addRenderableWidget(Button.builder(Component.literal("🗑"), btn -> {
                // The delete button spans x+90 to x+136, the widest of the four, ending 4 px
                // inside the 140 px card.
                Minecraft.getInstance().setScreen(new ConfirmDeleteScreen(this, world.id));
            }).bounds(x + 90, y, 46, 16).build());
        }
    }

    /** The worlds whose id holds the search text; init and render list the same ones. */
    private List<WorldConfig> filteredWorlds() {
        // An empty query keeps every world. Otherwise the match is a case-insensitive substring
        // test on the id only, not the display name.
        return WorldConfigManager.getAll().stream()
            .filter(w -> searchBox.getValue().isEmpty() || 
                w.id.toLowerCase().contains(searchBox.getValue().toLowerCase()))
            .toList();
    }

    /**
     * Without clearWidgets() first, init() would stack a second set of buttons and search box on
     * top of the old ones.
     */
    public void refresh() {
        clearWidgets();
        init();
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The outer panel is inset 8 px left and right and 6 px top and bottom; w and h are its
        // size.
        int ox = 8, oy = 6, w = width - 16, h = height - 12;

        // Fond principal
        g.fill(0, 0, width, height, 0xFF0A0A0A);
        g.fill(ox, oy, ox + w, oy + h, 0xFF1E1E21);
        g.renderOutline(ox, oy, w, h, 0xFF2F2F33);

        // Barre de titre
        g.fill(ox, oy, ox+w, oy+30, 0xFF252529);
        // A 1 px separator line under the 30 px title bar.
        g.fill(ox, oy+30, ox+w, oy+31, 0xFF2F2F33);
        g.drawString(font, "● WORLD FORGE", ox+12, oy+10, 0xFF00D0FF, false);
        g.drawString(font, "1.21.1 • NeoForge 21.1.249", ox+w-font.width("1.21.1 • NeoForge 21.1.249")-30, oy+11, 0xFF8A8A90, false);

        // Barre de recherche + bouton créer
        g.fill(ox, oy+31, ox+w, oy+62, 0xFF1E1E21);
        g.fill(ox, oy+62, ox+w, oy+63, 0xFF2A2A2E);

        // Cartes mondes
        List<WorldConfig> worlds = filteredWorlds();
        int cols = 3;
        int cardWidth = 140;
        int cardHeight = 96;
        int startX = 20;
        int startY = 70;
        int gap = 12;

        for (int i = 0; i < Math.min(worlds.size(), 6); i++) {
            WorldConfig world = worlds.get(i);
            int col = i % cols;
            int row = i / cols;
            int x = startX + col * (cardWidth + gap);
            // The same grid formula as init() but without +76, so this is the card's top edge.
            int y = startY + row * (cardHeight + gap);

            // Fond de la carte
            g.fill(x, y, x+cardWidth, y+cardHeight, 0xFF1E1E21);
            g.renderOutline(x, y, cardWidth, cardHeight, 0xFF2F2F33);

            // Barre de titre de la carte
            g.fill(x, y, x+cardWidth, y+18, 0xFF252529);

            // Icône dimension
            String dimIcon = switch (world.settings.dimension) {
                case NETHER -> "⬣";
                case END -> "⬢";
                default -> world.settings.worldType == WorldCreationSettings.WorldType.VOID ? "◯" :
                           world.settings.worldType == WorldCreationSettings.WorldType.FLAT ? "▭" : "◼";
            };
            int dimColor = switch (world.settings.dimension) {
                case NETHER -> 0xFFFF6B6B;
                case END -> 0xFFCE93D8;
                default -> 0xFF00D0FF;
            };
            g.drawString(font, dimIcon, x+8, y+5, dimColor, false);
            g.drawString(font, world.displayName, x+22, y+6, 0xFFFFFFFF, false);

            // Seed
            g.drawString(font, "Seed: " + world.seed, x+8, y+24, 0xFF6A6A70, false);

            // Type
            String typeStr = world.settings.worldType + " • " + world.settings.dimension;
            g.drawString(font, typeStr, x+8, y+36, 0xFF8A8A90, false);

            // Heredity indicator
            if (world.parentId != null) {
                // The parent line takes y+46, which is why the status line below moves from y+50
                // to y+58 when a parent exists.
                g.drawString(font, "↳ " + world.parentId, x+8, y+46, 0xFFFFC107, false);
            }

            // Status
            String status = world.loaded ? "● Chargé" : "○ Déchargé";
            int sColor = world.loaded ? 0xFF00E676 : 0xFF6A6A70;
            g.drawString(font, status, x+8, y+(world.parentId != null ? 58 : 50), sColor, false);

            // Zone boutons TP
            g.fill(x, y+72, x+cardWidth, y+cardHeight, 0xFF252529);
        }

        if (worlds.isEmpty()) {
            g.drawCenteredString(font, "Aucun monde. Clique sur + Créer un Monde !", this.width/2, this.height/2, 0xFF8A8A90);
        }

        // Widgets
        super.render(g, mx, my, pt);

        // Compteur en bas à gauche
        g.drawString(font, worlds.size() + " mondes • " + worlds.stream().filter(wc -> wc.loaded).count() + " chargés", ox+12, oy+h-12, 0xFF6A6A70, false);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // Pas de flou
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
