/*
 * Shows a popup that lists every registered block except air, sorted by display name and filtered
 * by a search box. Each time the search or the page changes, the widgets are rebuilt. Clicking a
 * block passes its id string to the callback and returns to the parent screen. The block list is
 * read once when the screen is built. Both rebuild and render compute the same filter and panel
 * geometry on their own.
 */
package com.braretor.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * BlockSelectorDialog — Popup de sélection de bloc depuis le registre des blocs.
 *
 * Charge tous les blocs du registre, filtrables par nom / ID.
 * Pagination 7 par page, cliquer sur un bloc le valide et revient à la GUI parente.
 */
public class BlockSelectorDialog extends Screen {

    /**
     * Screen to return to on back, close or selection.
     */
    private final Screen parentScreen;
    /**
     * Receives the chosen block id, such as minecraft:stone; it is called at most once per
     * selection.
     */
    private final Consumer<String> onSelect;
    /**
     * Filled once in the constructor, so blocks registered later do not appear.
     */
    private final List<BlockEntry> allBlocks = new ArrayList<>();
    /**
     * Kept in a field so the text and the page survive when rebuild replaces the search box.
     */
    private String searchQuery = "";
    private EditBox searchBox;
    /**
     * Zero-based page index; rebuild clamps it into the valid range before using it.
     */
    private int page = 0;
    private static final int PER_PAGE = 7;

    public record BlockEntry(String id, String displayName, Block block) {}

    public BlockSelectorDialog(Screen parent, Consumer<String> onSelect) {
        super(Component.literal("Sélectionner un Bloc"));
        this.parentScreen = parent;
        this.onSelect = onSelect;
        populateBlocks();
    }

    /**
     * Skips air and any block without a registry key, then sorts by display name ignoring case, so
     * the order follows the current language, not the ids.
     */
    private void populateBlocks() {
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
            if (key == null || block == Blocks.AIR) continue;
            String id = key.toString(); // "minecraft:stone"
            String name = block.getName().getString(); // "Stone"
            allBlocks.add(new BlockEntry(id, name, block));
        }
        allBlocks.sort((a, b) -> a.displayName().compareToIgnoreCase(b.displayName()));
    }

    /**
     * Does not pause, so in single player the game keeps running behind the popup.
     */
    @Override public boolean isPauseScreen() { return false; }
    /**
     * Both background hooks are left empty because render paints its own translucent backdrop and
     * panel.
     */
    @Override protected void renderBlurredBackground(float partialTicks) {}
    @Override public void renderBackground(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void init() {
        rebuild();
    }

    /**
     * Removes every widget and recreates it from searchQuery and page; this is how filtering,
     * paging and resizing all refresh.
     */
    private void rebuild() {
        clearWidgets();

        // The panel is at most 480 by 320 and keeps a 10-pixel margin on small screens; a 400-wide
        // window gives panelW 380 and panelX 10.
        int panelW = Math.min(480, width - 20);
        int panelH = Math.min(320, height - 20);
        int panelX = (width - panelW) / 2;
        int panelY = (height - panelH) / 2;

        // Bouton retour en haut à gauche
        addRenderableWidget(createGrayButton(Component.literal("← Retour"), b ->
                Minecraft.getInstance().setScreen(parentScreen), panelX + 12, panelY + 6, 75, 18));
        // Bouton fermer
        addRenderableWidget(createGrayButton(Component.literal("✕"), b ->
                Minecraft.getInstance().setScreen(parentScreen), panelX + panelW - 24, panelY + 6, 18, 18));

        // Barre de recherche
        searchBox = new EditBox(font, panelX + 12, panelY + 28, panelW - 24, 20, Component.literal(""));
        searchBox.setHint(Component.literal("⌕ Filtrer le bloc (ex: pierre, stone, verre, bois)..."));
        // The value is set before the responder is attached, so restoring the text does not
        // trigger another rebuild from inside this one.
        searchBox.setValue(searchQuery);
        // Each edit goes back to the first page and rebuilds, which replaces this box with a new
        // one holding the same text.
        searchBox.setResponder(text -> {
            searchQuery = text;
            page = 0;
            rebuild();
        });
        addRenderableWidget(searchBox);

        // Filtrer les blocs
        List<BlockEntry> filtered = new ArrayList<>();
        // An empty or blank query keeps every block; otherwise the lower-cased text must appear
        // inside the display name or the id.
        String q = searchQuery.toLowerCase().trim();
        for (BlockEntry e : allBlocks) {
            if (q.isEmpty() || e.displayName().toLowerCase().contains(q) ||
                e.id().toLowerCase().contains(q)) {
                filtered.add(e);
            }
        }

        int totalFiltered = filtered.size();
        // Always at least one page: 15 matches give ceil(15/7) = 3 pages, and 0 matches still give
        // 1.
        int totalPages = Math.max(1, (int) Math.ceil((double) totalFiltered / PER_PAGE));
        // Clamping keeps start inside the list. With no matches, page becomes 0 and start and end
        // are both 0, so the page is empty.
        if (page >= totalPages) page = totalPages - 1;
        if (page < 0) page = 0;

        int start = page * PER_PAGE;
        int end = Math.min(start + PER_PAGE, totalFiltered);
        List<BlockEntry> pageEntries = filtered.subList(start, end);

        // Boutons des blocs
        int btnY = panelY + 52;
        // Rows are 24 pixels tall on a 26-pixel step, so seven rows fill 180 pixels below the
        // search bar.
        for (BlockEntry entry : pageEntries) {
            addRenderableWidget(new Button(panelX + 12, btnY, panelW - 24, 24,
                    Component.literal(entry.displayName()),
                    b -> {
                        // The callback runs before the screen switch, so the parent sees the new
                        // id when it shows again.
                        onSelect.accept(entry.id());
                        Minecraft.getInstance().setScreen(parentScreen);
                    },
                    Button.DEFAULT_NARRATION) {
                @Override
                protected void renderWidget(GuiGraphics gg, int mouseX, int mouseY, float pt) {
                    boolean hovered = isHovered();
                    int bg = hovered ? 0xFF1E293B : 0xFF141C2B;
                    int border = hovered ? 0xFF00D4FF : 0xFF334155;
                    gg.fill(getX(), getY(), getX() + width, getY() + height, bg);
                    gg.fill(getX(), getY(), getX() + width, getY() + 1, border);
                    gg.fill(getX(), getY() + height - 1, getX() + width, getY() + height, border);
                    gg.fill(getX(), getY(), getX() + 1, getY() + height, border);
                    gg.fill(getX() + width - 1, getY(), getX() + width, getY() + height, border);
                    // Block item icon
                    ItemStack stack = new ItemStack(entry.block().asItem());
                    if (!stack.isEmpty()) {
                        gg.renderFakeItem(stack, getX() + 4, getY() + 4);
                    }
                    // Texte
                    Font f = Minecraft.getInstance().font;
                    gg.drawString(f, entry.displayName(), getX() + 26, getY() + 4, 0xFFFFFFFF, false);
                    gg.drawString(f, entry.id(), getX() + 26, getY() + 14, 0xFF94A3B8, false);
                }
            });
            btnY += 26;
        }

        // Boutons pagination
        int pagY = panelY + panelH - 24;
        Button prevBtn = createGrayButton(Component.literal("◀ Précédent"), b -> {
            if (page > 0) { page--; rebuild(); }
        }, panelX + 12, pagY, 80, 18);
        // Disabling the buttons at the ends matches the bounds checks in their handlers.
        prevBtn.active = page > 0;
        addRenderableWidget(prevBtn);

        Button nextBtn = createGrayButton(Component.literal("Suivant ▶"), b -> {
            if (page < totalPages - 1) { page++; rebuild(); }
        }, panelX + panelW - 92, pagY, 80, 18);
        nextBtn.active = page < totalPages - 1;
        addRenderableWidget(nextBtn);
    }

    /**
     * Runs every frame, repeating the filter only to show the page count; its matching rule must
     * stay the same as in rebuild.
     */
    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float pt) {
        // Fond semi-transparent
        gg.fill(0, 0, width, height, 0x8805080E);

        // Same panel geometry as rebuild, so the drawn panel lines up with the widgets.
        int panelW = Math.min(480, width - 20);
        int panelH = Math.min(320, height - 20);
        int panelX = (width - panelW) / 2;
        int panelY = (height - panelH) / 2;

        // Ombre
        gg.fill(panelX + 4, panelY + 4, panelX + panelW + 4, panelY + panelH + 4, 0x77000000);
        // Fond
        gg.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF0E1420);
        // Bordures
        gg.fill(panelX, panelY, panelX + panelW, panelY + 1, 0xFF1E293B);
        gg.fill(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF1E293B);
        gg.fill(panelX, panelY, panelX + 1, panelY + panelH, 0xFF1E293B);
        gg.fill(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, 0xFF1E293B);
        // Accent top
        gg.fill(panelX + 2, panelY + 1, panelX + panelW - 2, panelY + 3, 0xFF00D4FF);

        // Titre
        gg.drawCenteredString(font, "🧱 SÉLECTEUR DE BLOCS", panelX + panelW / 2, panelY + 8, 0xFF00D4FF);

        // Footer
        int footerY = panelY + panelH - 20;
        // Compter les blocs filtrés
        List<BlockEntry> filtered = new ArrayList<>();
        String q = searchQuery.toLowerCase().trim();
        for (BlockEntry e : allBlocks) {
            if (q.isEmpty() || e.displayName().toLowerCase().contains(q) || e.id().toLowerCase().contains(q)) {
                filtered.add(e);
            }
        }
        int totalPages = Math.max(1, (int) Math.ceil((double) filtered.size() / PER_PAGE));
        gg.drawCenteredString(font, "Page " + (page + 1) + " / " + totalPages + " (" + filtered.size() + " blocs)",
                panelX + panelW / 2, footerY + 2, 0xFF94A3B8);

        // Widgets
        super.render(gg, mouseX, mouseY, pt);
    }

    /**
     * Fills the whole rectangle with the border colour, then fills a rectangle 1 pixel smaller
     * inside it, leaving a 1-pixel outline.
     */
    private Button createGrayButton(Component label, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, label, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics gg, int mouseX, int mouseY, float pt) {
                boolean hovered = isHovered();
                int bg = hovered ? 0xFF334155 : 0xFF1E293B;
                int border = hovered ? 0xFF00D4FF : 0xFF334155;
                gg.fill(getX(), getY(), getX() + width, getY() + height, border);
                gg.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, bg);
                gg.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                        getX() + width / 2, getY() + (height - 8) / 2, 0xFFCBD5E1);
            }
        };
    }
}
