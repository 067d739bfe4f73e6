/*
 * Lets the player pick which discovered mods are selected, through a centred panel with a search
 * box, a paged list of toggle buttons and bulk check/uncheck actions. Every state change (search
 * text, toggle, page change, bulk action) updates the fields and then calls init() again, which
 * rebuilds all widgets from those fields. The selection is kept as lower-cased mod ids in
 * selectedMods, and filteredMods is recomputed from allMods by applyFilter. Validating, the back
 * button and saveAndClose hand the set to onSave before returning to the parent screen, while
 * Annuler and Escape return without calling it.
 */
package com.braretor.client.gui;

import com.braretor.config.ModDiscovery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModConfigScreen extends Screen {

    private final Screen parent;
    /**
     * Holds lower-cased mod ids only, so every lookup, add and remove lower-cases modId first.
     */
    private final Set<String> selectedMods = new HashSet<>();
    private final Consumer<Set<String>> onSave;

    private List<ModDiscovery.ModInfoEntry> allMods = new ArrayList<>();
    private List<ModDiscovery.ModInfoEntry> filteredMods = new ArrayList<>();

    private EditBox searchBox;
    private String searchQuery = "";
    private int currentPage = 0;

    // Nombre d'entrées par page - calculé dynamiquement selon la hauteur
    private int getItemsPerPage(int panelHeight) {
        int btnHeight = 32;
        int spacing = 4;
        int headerHeight = 28; // bouton retour + recherche
        int toolBarHeight = 32; // tout cocher/décocher
        int footerHeight = 30; // pagination + actions
        // For the maximum panel height of 380, available is 380 - 28 - 32 - 30 - 4 = 286, and 286
        // / 36 gives 7, which is then capped to 6 rows; a 176-high panel gives 82 / 36 = 2.
        int available = panelHeight - headerHeight - toolBarHeight - footerHeight - 4;
        return Math.max(2, Math.min(6, available / (btnHeight + spacing)));
    }

    public ModConfigScreen(Screen parent, Set<String> initialSelectedMods, Consumer<Set<String>> onSave) {
        super(Component.literal("S\u00e9lection des Mods"));
        this.parent = parent;
        // A null initial set simply starts with nothing selected.
        if (initialSelectedMods != null) {
            this.selectedMods.addAll(initialSelectedMods);
        }
        this.onSave = onSave;
        this.allMods = ModDiscovery.discoverAllMods();
        // The screen size is not known yet in the constructor, so the page clamp uses 6 rows here
        // and init() redoes it with the real count.
        applyFilter(6); // calcul initial avec 6 par défaut
    }

    private void applyFilter(int itemsPerPage) {
        if (searchQuery.trim().isEmpty()) {
            filteredMods = new ArrayList<>(allMods);
        } else {
            String q = searchQuery.toLowerCase().trim();
            // Matches case-insensitively on either the display name or the mod id, after trimming
            // the query.
            filteredMods = allMods.stream()
                    .filter(m -> m.displayName.toLowerCase().contains(q) || m.modId.toLowerCase().contains(q))
                    .toList();
        }
        // maxPage is at least 1 even when nothing matches, so currentPage is clamped to 0 rather
        // than to -1. For example, 13 matches at 6 per page give ceil(13/6) = 3 pages, valid pages
        // 0 to 2.
        int maxPage = Math.max(1, (int) Math.ceil((double) filteredMods.size() / itemsPerPage));
        if (currentPage >= maxPage) currentPage = maxPage - 1;
        if (currentPage < 0) currentPage = 0;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Pas de flou d'arrière-plan
    }

    /**
     * Left empty: super.render calls it after the panel is drawn, so the dim fill is drawn first
     * in render() instead.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Escape goes back to the parent screen without saving, like Annuler. */
    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(this.parent);
    }

    @Override
    protected void init() {
        // init() is called directly from button and search handlers, so the old widgets must be
        // removed first or each rebuild would stack a second copy on top.
        this.clearWidgets();

        int panelWidth = Math.min(this.width - 24, 620);
        int panelHeight = Math.min(this.height - 24, 380);
        int panelX = (this.width - panelWidth) / 2;
        int panelY = (this.height - panelHeight) / 2;

        // --- Header ---
        this.addRenderableWidget(createGrayButton(Component.literal("\u2190 Retour"), b -> saveAndClose(),
                panelX + 10, panelY + 8, 75, 20));

        // Barre de recherche
        int searchW = 180;
        this.searchBox = new EditBox(this.font, panelX + panelWidth - searchW - 10, panelY + 8, searchW, 20, Component.literal(""));
        this.searchBox.setHint(Component.literal("\u2315 Rechercher un mod..."));
        // Restores the typed text, because the box is a new instance on every rebuild.
        this.searchBox.setValue(this.searchQuery);
        this.searchBox.setResponder(text -> {
            this.searchQuery = text;
            // A new query always restarts at the first page so the results are not hidden on a
            // page past the end.
            this.currentPage = 0;
            applyFilter(getItemsPerPage(panelHeight));
            this.init();
        });
        this.addRenderableWidget(this.searchBox);

        // --- Boutons d'action (Tout / Rien) ---
        int toolY = panelY + 34;
        this.addRenderableWidget(createCyanButton(Component.literal("\u2611 Tout Cocher"), b -> {
            // Adds every discovered mod, not only those matching the current search.
            for (ModDiscovery.ModInfoEntry m : allMods) selectedMods.add(m.modId.toLowerCase());
            this.init();
        }, panelX + 12, toolY, 110, 22));

        this.addRenderableWidget(createGrayButton(Component.literal("\u2610 Tout D\u00e9cocher"), b -> {
            selectedMods.clear();
            this.init();
        }, panelX + 128, toolY, 115, 22));

        // --- Liste des mods ---
        int startY = toolY + 30;
        int btnH = 32;
        int spacing = 4;
        int maxPerPage = getItemsPerPage(panelHeight);
        applyFilter(maxPerPage);

        // This same value is captured by the "next" button's lambda below, which is safe because
        // any page change rebuilds the widgets and recomputes it.
        int maxPage = Math.max(1, (int) Math.ceil((double) filteredMods.size() / maxPerPage));
        // With 6 per page on page 2 of 13 matches, startIdx is 12 and endIdx is min(18, 13) = 13,
        // so one row is shown.
        int startIdx = currentPage * maxPerPage;
        int endIdx = Math.min(startIdx + maxPerPage, filteredMods.size());

        for (int i = startIdx; i < endIdx; i++) {
            ModDiscovery.ModInfoEntry mod = filteredMods.get(i);
            int slotY = startY + (i - startIdx) * (btnH + spacing);
            // isChecked is fixed when the row is built. Each toggle calls init(), so the row is
            // recreated and its colours and labels stay in step with the set.
            boolean isChecked = selectedMods.contains(mod.modId.toLowerCase());

            String checkIcon = isChecked ? "\u2611  " : "\u2610  ";

            // The label passed here is only the button message; the drawing override below paints
            // its own text in place of it.
            this.addRenderableWidget(new Button(panelX + 12, slotY, panelWidth - 24, btnH,
                Component.literal(checkIcon + mod.displayName),
                b -> {
                    if (selectedMods.contains(mod.modId.toLowerCase())) {
                        selectedMods.remove(mod.modId.toLowerCase());
                    } else {
                        selectedMods.add(mod.modId.toLowerCase());
                    }
                    this.init();
                },
                supplier -> supplier.get()
            ) {
                @Override
                protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                    boolean hover = this.isHovered();
                    // Colours are picked from the two flags checked and hovered, giving four
                    // background and four border variants.
                    int bg = isChecked ? (hover ? 0xFF172B3E : 0xFF101E2E) : (hover ? 0xFF1C1E26 : 0xFF13151C);
                    int border = isChecked ? (hover ? 0xFF38BDF8 : 0xFF0284C7) : (hover ? 0xFF334155 : 0xFF1E222D);

                    // The border is drawn as a full rectangle and then covered by the background
                    // inset by one pixel, leaving a one-pixel outline; the helper buttons use the
                    // same technique.
                    g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, border);
                    g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, bg);

                    Font f = Minecraft.getInstance().font;
                    int textColor = isChecked ? 0xFF38BDF8 : 0xFFE2E8F0;
                    g.drawString(f, (isChecked ? "\u2611  " : "\u2610  ") + mod.displayName, this.getX() + 10, this.getY() + 6, textColor, false);

                    // Sous-ligne : modid | version
                    String sub = "ID: " + mod.modId + " | v" + mod.version;
                    g.drawString(f, sub, this.getX() + 32, this.getY() + 19, 0xFF64748B, false);

                    // Statut
                    String label = isChecked ? "\u2713 ACTIF DANS CE MONDE" : "\u2717 INACTIF";
                    int labelColor = isChecked ? 0xFF4ADE80 : 0xFF64748B;
                    // Right-aligns the status text 12 pixels from the row's right edge by
                    // subtracting its measured width.
                    int labelX = this.getX() + this.width - f.width(label) - 12;
                    g.drawString(f, label, labelX, this.getY() + 12, labelColor, false);
                }
            });
        }

        // --- Footer : Pagination + boutons Annuler / Valider ---
        int footerY = panelY + panelHeight - 30;

        // The previous and next buttons exist only when there is more than one page.
        if (maxPage > 1) {
            this.addRenderableWidget(createGrayButton(Component.literal("\u25c0 Pr\u00e9c."), b -> {
                if (currentPage > 0) { currentPage--; this.init(); }
            }, panelX + 12, footerY, 65, 22));

            this.addRenderableWidget(createGrayButton(Component.literal("Suiv. \u25b6"), b -> {
                if (currentPage < maxPage - 1) { currentPage++; this.init(); }
            }, panelX + 145, footerY, 65, 22));
        }

        // Returns without calling onSave, so the caller never sees this session's changes.
        this.addRenderableWidget(createGrayButton(Component.literal("\u2190 Annuler"),
                b -> Minecraft.getInstance().setScreen(this.parent),
                panelX + panelWidth - 195, footerY, 85, 22));

        this.addRenderableWidget(createCyanButton(Component.literal("\u2713 Valider"), b -> saveAndClose(),
                panelX + panelWidth - 105, footerY, 95, 22));
    }

    private void saveAndClose() {
        // Passes the screen's own set object to the callback, and a null callback just skips
        // saving.
        if (onSave != null) onSave.accept(selectedMods);
        Minecraft.getInstance().setScreen(this.parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dim overlay is drawn here before the panel because renderBackground is left empty.
        graphics.fill(0, 0, this.width, this.height, 0xD00A0D14);

        // Repeats the geometry from init() so the panel drawn here lines up with the widgets
        // placed there.
        int panelWidth = Math.min(this.width - 24, 620);
        int panelHeight = Math.min(this.height - 24, 380);
        int panelX = (this.width - panelWidth) / 2;
        int panelY = (this.height - panelHeight) / 2;

        // Fond du panneau
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF141923);
        graphics.fill(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFF0D1017);

        // Titre dans le header
        String title = "\ud83e\udde9 Mods Actifs du Monde (" + selectedMods.size() + "/" + allMods.size() + " activ\u00e9s)";
        graphics.drawString(this.font, title, panelX + 95, panelY + 12, 0xFFFFFFFF, false);

        // Affichage pagination
        int maxPerPage = getItemsPerPage(panelHeight);
        // Uses the same page computation as init() so the indicator agrees with the visible rows.
        int maxPage = Math.max(1, (int) Math.ceil((double) filteredMods.size() / maxPerPage));
        if (maxPage > 1) {
            String pageInfo = (currentPage + 1) + " / " + maxPage;
            // x + 112 centres the indicator in the gap between the previous button, which ends at
            // x + 77, and the next button, which starts at x + 145.
            graphics.drawCenteredString(this.font, pageInfo, panelX + 112, panelY + panelHeight - 24, 0xFF94A3B8);
        }

        // Widgets are drawn last so that they appear above the panel and the title.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    // --- Helpers pour les boutons ---

    private Button createCyanButton(Component text, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, text, onPress, supplier -> supplier.get()) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean hover = this.isHovered();
                int bg = hover ? 0xFF0284C7 : 0xFF0369A1;
                int border = hover ? 0xFF38BDF8 : 0xFF00D4FF;
                g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, border);
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, bg);
                // (height - 8) / 2 centres a line about 8 pixels tall vertically, which is 7 for a
                // 22-pixel button.
                g.drawCenteredString(ModConfigScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, 0xFFFFFFFF);
            }
        };
    }

    private Button createGrayButton(Component text, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, text, onPress, supplier -> supplier.get()) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean hover = this.isHovered();
                int bg = hover ? 0xFF242A38 : 0xFF181C26;
                int border = hover ? 0xFF475569 : 0xFF2D3748;
                g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, border);
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, bg);
                // Gray buttons brighten their text on hover, whereas cyan buttons always use the
                // same text colour.
                g.drawCenteredString(ModConfigScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, hover ? 0xFFFFFFFF : 0xFF94A3B8);
            }
        };
    }
}
