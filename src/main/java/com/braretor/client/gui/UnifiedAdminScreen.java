/*
 * A client-side admin screen with two tabs. One tab lists worlds, which can be searched, paged,
 * teleported to, edited, cloned or deleted. The other holds a warp and portal list with two-way
 * link selection, beside a builder that sends a portal-creation packet to the server. All user
 * choices live in static fields, so they persist across rebuilds and across new instances of the
 * screen. init() creates widgets from that state, and render() draws backdrops and text for the
 * same layout by recomputing the same filtered page. Every change of search, page, tab, link
 * choice or frame goes through rebuild(), which clears the widgets and reruns init(). tick() polls
 * the world and warp counts and rebuilds when either changes, unless a text field has focus.
 */
package com.braretor.client.gui;

import com.braretor.config.WorldConfig;
import com.braretor.config.WorldConfigManager;
import com.braretor.config.WorldCreationSettings;
import com.braretor.network.payload.CreatePortalPayload;
import com.braretor.network.payload.DeleteWarpPayload;
import com.braretor.network.payload.LinkWarpPayload;
import com.braretor.network.payload.TeleportWarpPayload;
import com.braretor.network.payload.TeleportWorldPayload;
import com.braretor.warp.Warp;
import com.braretor.warp.WarpManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Widgets are recreated on every rebuild, so the EditBox instance fields always point at the
 * copies made by the latest init() call, while the values shown in them come from the static
 * cached fields.
 */
public class UnifiedAdminScreen extends Screen {

    /**
     * Chooses which init and render path runs; it is stored statically, so reopening the screen
     * returns to the last tab used.
     */
    public enum Tab { WORLDS, PORTAILS }

    // Current active tab (persistent)
    private static Tab currentTab = Tab.WORLDS;

    // Worlds Tab state (persistent)
    private static String cachedWorldSearch = "";
    /**
     * Zero-based. initWorldsTab clamps it to the range 0 to pages-1 before slicing, so a search
     * that shrinks the list cannot leave it past the end.
     */
    private static int worldPage = 0;
    /**
     * Cards are placed by index: column i % 2, row i / 2. Changing this value without changing
     * that layout would draw cards outside the two-by-two grid.
     */
    private static final int WORLDS_PER_PAGE = 4; // 2 columns x 2 rows
    private EditBox worldSearchBox;

    // Portails & Warps Tab state (persistent)
    private static String cachedWarpSearch = "";
    /**
     * Zero-based and clamped in initPortailsTab in the same way as worldPage.
     */
    private static int warpPage = 0;
    /**
     * Four warp rows per page, each row 52 pixels apart (46 high plus a 6 gap).
     */
    private static final int WARPS_PER_PAGE = 4;
    private EditBox warpSearchBox;

    // Link Mode State
    private static String selectedTargetWarp = "";
    /**
     * Null means no link is in progress. When it is non-null, the next "Lier" click on another
     * unlinked warp sends a two-way link from this id.
     */
    private static String selectedLinkSource = null;

    // Portal Builder state
    private static BlockPos cachedAnchor = null;
    /**
     * Raw name text. The build action rejects it only when it is empty after trimming.
     */
    private static String cachedPortalName = "Portail 1";
    /**
     * Width and height are kept in 2..32 by the size box responders. The defaults give a 4 by 5
     * portal.
     */
    private static int cachedW = 4;
    private static int cachedH = 5;
    /**
     * Registry id of the frame block. The constructor resets it to oak planks whenever
     * isAllowedFrameId rejects it.
     */
    private static String cachedFrame = "minecraft:oak_planks";
    /**
     * Frame search text. While it is non-empty, the preset row shows matching blocks instead of
     * the five fixed presets.
     */
    private static String cachedBlockSearch = "";
    private EditBox portalNameBox;
    private EditBox widthBox;
    private EditBox heightBox;
    private EditBox blockSearchBox;
    /**
     * Up to 50 allowed frame blocks sorted by registry id. It is refilled in the constructor and
     * on every keystroke in the block search box.
     */
    private List<Block> filteredFrameBlocks = new ArrayList<>();

    // Action messages
    private static String statusMessage = "";
    private static long statusTime = 0;
    private static boolean statusError = false;

    /**
     * Static, so it can be called without an instance. It records the time of the call so
     * hasStatus can hide the banner four seconds later.
     */
    public static void setStatus(String msg, boolean error) {
        statusMessage = msg;
        statusError = error;
        statusTime = System.currentTimeMillis();
    }

    /**
     * True while a message exists and fewer than 4000 ms have passed since setStatus. For example,
     * a message set at time t shows until t+3999 and is hidden from t+4000 on.
     */
    private boolean hasStatus() {
        return !statusMessage.isEmpty() && System.currentTimeMillis() - statusTime < 4000;
    }

    /**
     * Exact lower-case ids accepted besides planks and bamboo mosaic. Lookups use the lowercased
     * id, so entries must stay lower case.
     */
    private static final Set<String> ALLOWED_STONE = new HashSet<>(
        Set.of(
            "minecraft:stone",
            "minecraft:cobblestone",
            "minecraft:mossy_cobblestone",
            "minecraft:stone_bricks",
            "minecraft:mossy_stone_bricks",
            "minecraft:cracked_stone_bricks",
            "minecraft:chiseled_stone_bricks",
            "minecraft:smooth_stone",
            "minecraft:deepslate",
            "minecraft:cobbled_deepslate",
            "minecraft:polished_deepslate",
            "minecraft:deepslate_bricks",
            "minecraft:cracked_deepslate_bricks",
            "minecraft:deepslate_tiles",
            "minecraft:cracked_deepslate_tiles",
            "minecraft:chiseled_deepslate",
            "minecraft:andesite",
            "minecraft:polished_andesite",
            "minecraft:diorite",
            "minecraft:polished_diorite",
            "minecraft:granite",
            "minecraft:polished_granite",
            "minecraft:bricks",
            "minecraft:mud_bricks"
        )
    );

    /**
     * The checks run in order. Any id containing "sand" or "gravel" is rejected first, then any id
     * ending in "_planks" passes, then bamboo mosaic, then the stone set. For example,
     * "minecraft:oak_planks" passes on the planks rule, "minecraft:stone" passes through the set,
     * and null returns false. Lowercasing first makes "MINECRAFT:STONE" match as well.
     */
    public static boolean isAllowedFrameId(String id) {
        if (id == null) return false;
        String low = id.toLowerCase();
        if (low.contains("sand") || low.contains("gravel")) return false;
        if (low.endsWith("_planks")) return true;
        if (low.equals("minecraft:bamboo_mosaic")) return true;
        return ALLOWED_STONE.contains(low);
    }

    /**
     * Resolves the block's registry key and applies the same id rules. A block with no key is
     * rejected.
     */
    private static boolean isAllowedFrame(Block block) {
        var key = BuiltInRegistries.BLOCK.getKey(block);
        if (key == null) return false;
        return isAllowedFrameId(key.toString());
    }

    /**
     * Counts taken at the last rebuild (or in the constructor). tick compares against them to
     * detect that worlds or warps were added or removed.
     */
    private int lastWorldCount = -1;
    private int lastWarpCount = -1;

    /**
     * The constructor repairs an invalid saved frame, fills the frame block list from the saved
     * search, and records the current counts so the first tick does not trigger a needless
     * rebuild.
     */
    public UnifiedAdminScreen() {
        super(Component.literal("World Forge"));
        if (!isAllowedFrameId(cachedFrame)) cachedFrame = "minecraft:oak_planks";
        refreshFrameBlocks(cachedBlockSearch);
        this.lastWorldCount = WorldConfigManager.getAll().size();
        this.lastWarpCount = WarpManager.getAll().size();
    }

    /**
     * Returning false keeps a single-player game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Overriding with an empty body removes the blur, so the screen's only backdrop is the dim
     * fill drawn at the start of render().
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Background blur is disabled
    }

    @Override
    public void renderBackground(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // No background here; the dim fill is drawn in render()
    }

    /**
     * Walks the whole block registry on each call and keeps allowed frames whose id contains the
     * lowercased filter. An empty filter keeps every allowed frame. The filter must be non-null,
     * because toLowerCase is called on it. The callers pass cachedBlockSearch or the box text.
     */
    private void refreshFrameBlocks(String filter) {
        this.filteredFrameBlocks.clear();
        String f = filter.toLowerCase();
        for (Block b : BuiltInRegistries.BLOCK) {
            if (!isAllowedFrame(b)) continue;
            var key = BuiltInRegistries.BLOCK.getKey(b);
            if (key == null) continue;
            String id = key.toString().toLowerCase();
            
            // Filter by search text
            if (!f.isEmpty() && !id.contains(f)) continue;
            
            // The key was already checked inside isAllowedFrame, so the later sort can call getKey
            // without a null check.
            this.filteredFrameBlocks.add(b);
        }
        // Sort for alphabetical presentation
        this.filteredFrameBlocks.sort((b1, b2) -> 
            BuiltInRegistries.BLOCK.getKey(b1).toString().compareTo(BuiltInRegistries.BLOCK.getKey(b2).toString()));
        
        // Keep at most 50 entries
        if (this.filteredFrameBlocks.size() > 50) {
            // Keeps only the first 50 in id order. The field becomes a view of the sorted list,
            // and that view is what the preset row reads.
            this.filteredFrameBlocks = this.filteredFrameBlocks.subList(0, 50);
        }
    }

    /**
     * Only counts are compared, so a change that keeps both counts the same, such as a rename or a
     * new link, does not trigger a rebuild here. The counts are updated only when a rebuild
     * happens, so a change that arrives while a field has focus is picked up on the first tick
     * after focus leaves.
     */
    @Override
    public void tick() {
        super.tick();
        // Auto-refresh if data changes and we aren't actively typing in a search field
        int currentWorlds = WorldConfigManager.getAll().size();
        int currentWarps = WarpManager.getAll().size();
        
        // rebuild recreates every EditBox, and new boxes start unfocused. Rebuilding while one of
        // these fields has focus would cut off the user's typing.
        boolean isTyping = (worldSearchBox != null && worldSearchBox.isFocused()) ||
                           (warpSearchBox != null && warpSearchBox.isFocused()) ||
                           (portalNameBox != null && portalNameBox.isFocused()) ||
                           (blockSearchBox != null && blockSearchBox.isFocused());

        if ((currentWorlds != lastWorldCount || currentWarps != lastWarpCount) && !isTyping) {
            lastWorldCount = currentWorlds;
            lastWarpCount = currentWarps;
            rebuild();
        }
    }

    /**
     * Public way to rebuild the widgets from the current static state.
     */
    public void refresh() {
        rebuild();
    }

    /**
     * clearWidgets drops every button and box, then init recreates them from the static fields.
     * Anything that must survive a rebuild therefore has to be stored statically, not in a widget.
     */
    private void rebuild() {
        clearWidgets();
        init();
    }

    /**
     * The panel is at most 630 by 380, with at least 12 pixels of margin on each side, and is
     * centered. For example, a 500 by 300 screen gives pw 476, ph 276, px 12 and py 12. render()
     * recomputes the same four numbers, so the two formulas must stay identical for text and
     * buttons to line up.
     */
    @Override
    protected void init() {
        int pw = Math.min(width - 24, 630);
        int ph = Math.min(height - 24, 380);
        int px = (width - pw) / 2;
        int py = (height - ph) / 2;

        // Close button
        addRenderableWidget(createGrayButton(Component.literal("✕"), btn -> onClose(),
            px + pw - 28, py + 6, 22, 22));

        // Create world button (always available in top corner)
        int btnW = 124;
        // The current screen is passed as the parent of the new screen.
        addRenderableWidget(createCyanButton(Component.literal("+  Créer un Monde"), btn -> {
            Minecraft.getInstance().setScreen(new CreateWorldScreen(this));
        }, px + pw - 34 - btnW, py + 6, btnW, 22));

        // Tab Navigation header
        int worldsTabW = 100;
        int portalsTabW = 135;
        int tabStartX = px + 12;
        int tabY = py + 6;
        
        // The active flag is captured when the button is made. Clicking stores the tab and
        // rebuilds, which recreates both tab buttons with updated styles.
        addRenderableWidget(createTabButton(Component.literal("🌐 Mondes"), currentTab == Tab.WORLDS, btn -> {
            currentTab = Tab.WORLDS; rebuild();
        }, tabStartX, tabY, worldsTabW, 22));
        
        addRenderableWidget(createTabButton(Component.literal("🌀 Portails & Warps"), currentTab == Tab.PORTAILS, btn -> {
            currentTab = Tab.PORTAILS; rebuild();
        }, tabStartX + worldsTabW + 8, tabY, portalsTabW, 22));

        // Only the active tab's widgets exist. Switching tabs rebuilds the screen rather than
        // hiding widgets.
        if (currentTab == Tab.WORLDS) {
            initWorldsTab(px, py, pw, ph);
        } else {
            initPortailsTab(px, py, pw, ph);
        }
    }

    // ================================================================
    // WORLDS TAB INITIALIZATION
    // ================================================================

    private void initWorldsTab(int px, int py, int pw, int ph) {
        // Every card is placed relative to this left edge. The matching render pass uses the same
        // offset.
        int col1X = px + 12;

        int contentTop = py + 36;
        // Search filter
        int searchW = Math.min(220, (pw - 24) / 2);
        // Width is capped at 220, or half the inner panel width when that is smaller, leaving room
        // for the overworld button beside it.
        worldSearchBox = new EditBox(font, col1X, contentTop, searchW, 20, Component.literal(""));
        worldSearchBox.setHint(Component.literal("⌕ Rechercher un monde..."));
        worldSearchBox.setValue(cachedWorldSearch);
        // Each keystroke saves the text, jumps back to the first page and rebuilds, so the card
        // buttons always match the filtered list.
        worldSearchBox.setResponder(s -> {
            cachedWorldSearch = s;
            worldPage = 0;
            rebuild();
        });
        addRenderableWidget(worldSearchBox);

        // TP Overworld Button
        addRenderableWidget(createCyanButton(Component.literal("🏠 TP Overworld d'origine"), btn -> {
            // The literal id "overworld" is sent, then the screen closes right away without
            // waiting for a reply.
            PacketDistributor.sendToServer(new TeleportWorldPayload("overworld"));
            onClose();
        }, col1X + searchW + 12, contentTop, 175, 20));

        // Compute world list
        String search = cachedWorldSearch.toLowerCase().trim();
        // A blank search matches every config. Otherwise the search matches case-insensitive
        // substrings of the id or of the display name, and a null display name only skips the name
        // test.
        List<WorldConfig> filtered = WorldConfigManager.getAll().stream()
            .filter(cfg -> search.isEmpty()
                || cfg.id.toLowerCase().contains(search)
                || (cfg.displayName != null && cfg.displayName.toLowerCase().contains(search)))
            .toList();

        int total = filtered.size();
        // Always at least 1, even for an empty list. For example, 9 worlds give ceil(2.25) = 3
        // pages.
        int pages = Math.max(1, (int) Math.ceil(total / (double) WORLDS_PER_PAGE));
        // This clamp must run before the slice. Without it, a page left over from a longer list
        // would make startIdx exceed total and subList would throw.
        if (worldPage >= pages) worldPage = pages - 1;
        if (worldPage < 0) worldPage = 0;

        // For example, 9 worlds on page 2 give startIdx 8 and endIdx 9, a single card. An empty
        // list gives a slice from 0 to 0.
        int startIdx = worldPage * WORLDS_PER_PAGE;
        int endIdx = Math.min(startIdx + WORLDS_PER_PAGE, total);
        List<WorldConfig> pageWorlds = filtered.subList(startIdx, endIdx);

        // Cards layout: 2 columns x 2 rows
        int cardY = contentTop + 28;
        int colGap = 12;
        int rowGap = 8;
        // Two equal columns fill the panel minus 12 pixels of padding on each side and the
        // 12-pixel gap. With pw 630 this gives 297.
        int cardW = (pw - 24 - colGap) / 2;
        int cardH = 82;

        for (int i = 0; i < pageWorlds.size(); i++) {
            WorldConfig cfg = pageWorlds.get(i);
            
            // For example, i = 3 lands in column 1, row 1 (bottom right).
            int col = i % 2;
            int row = i / 2;
            
            int cardX = col1X + col * (cardW + colGap);
            int cardYPos = cardY + row * (cardH + rowGap);

            int btnX = cardX + 6;
            // The button row sits 25 pixels above the card bottom. Its four buttons take
            // 76+54+58+56 plus three 4-pixel gaps, 256 pixels after the 6-pixel inset, so cardW
            // must stay above about 262 to keep them inside the card.
            int btnYPos = cardYPos + cardH - 25;

            int tpW = 76;
            int editW = 54;
            int cloneW = 58;
            int delW = 56;
            int gap = 4;

            // TP Button
            addRenderableWidget(createCyanButton(Component.literal("⚡ TP"), btn -> {
                // The status message is set right after the packet is sent. No server reply is
                // awaited here.
                PacketDistributor.sendToServer(new TeleportWorldPayload(cfg.id));
                // Falls back to the id when the display name is null.
                setStatus("Téléportation vers " + (cfg.displayName != null ? cfg.displayName : cfg.id) + "...", false);
            }, btnX, btnYPos, tpW, 22));

            // Edit Button
            btnX += tpW + gap;
            addRenderableWidget(createGrayButton(Component.literal("✏ Edit"), btn -> {
                // Opens the editor for this config, with this screen as the parent.
                Minecraft.getInstance().setScreen(new CreateWorldScreen(this, cfg));
            }, btnX, btnYPos, editW, 22));

            // Clone Button
            btnX += editW + gap;
            addRenderableWidget(createGrayButton(Component.literal("⧉ Clone"), btn -> {
                // Only the id is handed to the clone prompt.
                Minecraft.getInstance().setScreen(new ClonePromptScreen(this, cfg.id));
            }, btnX, btnYPos, cloneW, 22));

            // Delete Button
            btnX += cloneW + gap;
            addRenderableWidget(createDangerButton(Component.literal("🗑 Suppr"), btn -> {
                // Deletion itself happens in the confirm screen. This screen only sends the id
                // there.
                Minecraft.getInstance().setScreen(new ConfirmDeleteScreen(this, cfg.id));
            }, btnX, btnYPos, delW, 22));
        }

        // Pagination Controls (anchored at bottom)
        int pageControlsY = py + ph - 30;
        // The previous and next buttons sit 50 pixels to either side of the panel center, leaving
        // space for the page label that renderWorldsTab draws there.
        int btnPagW = 86;
        int midX = px + pw / 2;

        // The lambda repeats the bound check that the active flag already enforces.
        Button prevWorldsBtn = createGrayButton(Component.literal("◀ Précédent"), btn -> {
            if (worldPage > 0) {
                worldPage--;
                rebuild();
            }
        }, midX - btnPagW - 50, pageControlsY, btnPagW, 22);
        // Disabled on the first page. The next button is disabled on the last page, so both are
        // disabled when there is only one page.
        prevWorldsBtn.active = worldPage > 0;
        addRenderableWidget(prevWorldsBtn);

        Button nextWorldsBtn = createGrayButton(Component.literal("Suivant ▶"), btn -> {
            if (worldPage < pages - 1) {
                worldPage++;
                rebuild();
            }
        }, midX + 50, pageControlsY, btnPagW, 22);
        nextWorldsBtn.active = worldPage < pages - 1;
        addRenderableWidget(nextWorldsBtn);
    }

    // ================================================================
    // PORTAILS & WARPS TAB INITIALIZATION
    // ================================================================

    private void initPortailsTab(int px, int py, int pw, int ph) {
        // Layout shared with renderPortailsTab: a list panel on the left and a builder panel on
        // the right, both starting 36 pixels below the panel top.
        int contentTop = py + 36;
        int bottomH = ph - 44;
        
        // Two vertical content panels (44% list left, rest builder right)
        int listW = (int) ((pw - 32) * 0.44);
        // For example, pw 630 gives listW = (int)(598 * 0.44) = 263 and builderW = 598 - 263 - 12
        // = 323.
        int builderW = (pw - 32) - listW - 12;
        
        int listX = px + 12;
        int builderX = listX + listW + 12;

        // --- LEFT PANEL: WARPS & PORTALS LIST ---
        // Search filter box
        warpSearchBox = new EditBox(font, listX + 6, contentTop + 18, listW - 12, 18, Component.literal(""));
        // The box sits 18 pixels below the list header that renderPortailsTab draws.
        warpSearchBox.setHint(Component.literal("⌕ Filtrer warps/portails..."));
        warpSearchBox.setValue(cachedWarpSearch);
        // Behaves like the world search: it saves the text, resets to page 0 and rebuilds.
        warpSearchBox.setResponder(s -> {
            cachedWarpSearch = s;
            warpPage = 0;
            rebuild();
        });
        addRenderableWidget(warpSearchBox);

        // Compute filtered warps list
        String search = cachedWarpSearch.toLowerCase().trim();
        Collection<Warp> allWarps = WarpManager.getAll();
        // Matches a case-insensitive substring of either the warp id or the warp name.
        List<Warp> filtered = allWarps.stream()
            .filter(w -> search.isEmpty() || w.id.toLowerCase().contains(search) || w.name.toLowerCase().contains(search))
            .toList();

        int total = filtered.size();
        // Paging and clamping work the same way as on the worlds tab.
        int pages = Math.max(1, (int) Math.ceil(total / (double) WARPS_PER_PAGE));
        if (warpPage >= pages) warpPage = pages - 1;
        if (warpPage < 0) warpPage = 0;

        int startIdx = warpPage * WARPS_PER_PAGE;
        int endIdx = Math.min(startIdx + WARPS_PER_PAGE, total);
        List<Warp> pageWarps = filtered.subList(startIdx, endIdx);

        // Rows start 42 pixels into the content area and advance by 52 pixels. renderPortailsTab
        // uses the same numbers so its row backdrops sit under these buttons.
        int rowY = contentTop + 42;
        int rowH = 46;

        for (Warp warp : pageWarps) {
            // Row styling item - TP Button
            addRenderableWidget(createCyanButton(Component.literal("⚡ TP"), btn -> {
                // Teleports by warp id. The message uses the readable name instead.
                PacketDistributor.sendToServer(new TeleportWarpPayload(warp.id));
                setStatus("Téléportation vers " + warp.name + "...", false);
            }, listX + listW - 74, rowY + 12, 42, 22));

            // Delete warps/portal button
            addRenderableWidget(createDangerButton(Component.literal("🗑"), btn -> {
                // No rebuild happens here. The row goes away when tick sees the warp count drop,
                // or at the next rebuild.
                PacketDistributor.sendToServer(new DeleteWarpPayload(warp.id));
                // A deleted warp can no longer be the link source or the build target.
                if (warp.id.equals(selectedLinkSource)) selectedLinkSource = null;
                if (warp.id.equals(selectedTargetWarp)) selectedTargetWarp = "";
                setStatus("Warp/Portail '" + warp.name + "' supprimé", false);
            }, listX + listW - 28, rowY + 12, 22, 22));

            // Linking buttons
            if (!warp.linkedTo.isEmpty()) {
                // Only the first linked id is used, both here and in the label drawn by render.
                String linkedTo = warp.linkedTo.get(0);
                addRenderableWidget(createDangerButton(Component.literal("✕ Délier"), btn -> {
                    // The false flag asks the server to remove the link between this warp and its
                    // first linked id.
                    PacketDistributor.sendToServer(new LinkWarpPayload(warp.id, linkedTo, false));
                    setStatus("✓ Lien retiré : " + warp.name + " ⇄ " + linkedTo, false);
                    rebuild();
                }, listX + 6, rowY + 24, 60, 18));
            } else {
                // Group / Single linking
                boolean isSelectedSource = warp.id.equals(selectedLinkSource);
                // The button is cyan while this warp is the link source or the build target.
                boolean isSelectedTarget = warp.id.equals(selectedTargetWarp);
                
                Component linkText = Component.literal(isSelectedSource ? "✓ Choisi" : "⇄ Lier");
                
                // Clicking a source cancels the whole selection. Clicking a warp that is only the
                // target clears just the target and leaves any source in place.
                if (isSelectedSource || isSelectedTarget) {
                    addRenderableWidget(createCyanButton(linkText, btn -> {
                        if (isSelectedSource) {
                            selectedLinkSource = null;
                            selectedTargetWarp = "";
                            setStatus("Sélection annulée", false);
                        } else {
                            selectedTargetWarp = "";
                        }
                        rebuild();
                    }, listX + 6, rowY + 24, 60, 18));
                } else {
                    addRenderableWidget(createGrayButton(linkText, btn -> {
                        // With no source yet, this warp becomes both the source and the build
                        // target, so a portal built now links to it. With a source already set, a
                        // two-way link from the source to this warp is sent and both selections
                        // are cleared. The source itself never reaches this branch, because it
                        // gets the cyan button above, and linked warps show "Délier" instead.
                        if (selectedLinkSource == null) {
                            // Choose as hook-up source
                            selectedLinkSource = warp.id;
                            selectedTargetWarp = warp.id;
                            setStatus("Sélectionné : " + warp.name + " (cliquez sur '⇄ Lier' d'un autre portail pour lier Aller-Retour, ou bâtissez un nouveau portail)", false);
                        } else {
                            // Complete bidirectional hook-up
                            PacketDistributor.sendToServer(new LinkWarpPayload(selectedLinkSource, warp.id, true));
                            setStatus("✓ Lien Aller-Retour (2 sens) créé : " + selectedLinkSource + " ⇄ " + warp.name, false);
                            selectedLinkSource = null;
                            selectedTargetWarp = "";
                        }
                        rebuild();
                    }, listX + 6, rowY + 24, 60, 18));
                }
            }

            // Must match the 52-pixel step in renderPortailsTab.
            rowY += rowH + 6;
        }

        // Pagination Buttons under warps
        int pageY = py + ph - 28;
        // Pagination sits at the bottom corners of the list panel. renderPortailsTab draws the
        // page counter between the two buttons.
        Button prevWarpsBtn = createGrayButton(Component.literal("◀"), btn -> {
            if (warpPage > 0) {
                warpPage--;
                rebuild();
            }
        }, listX + 6, pageY, 32, 20);
        // Active flags use the page value clamped above, so they reflect the current filter.
        prevWarpsBtn.active = warpPage > 0;
        addRenderableWidget(prevWarpsBtn);

        Button nextWarpsBtn = createGrayButton(Component.literal("▶"), btn -> {
            if (warpPage < pages - 1) {
                warpPage++;
                rebuild();
            }
        }, listX + listW - 38, pageY, 32, 20);
        nextWarpsBtn.active = warpPage < pages - 1;
        addRenderableWidget(nextWarpsBtn);

        // Overworld TP button
        addRenderableWidget(createCyanButton(Component.literal("🏠 TP Overworld"), btn -> {
            // Same action as on the worlds tab: teleport to "overworld" and close.
            PacketDistributor.sendToServer(new TeleportWorldPayload("overworld"));
            onClose();
        }, builderX + builderW - 126, contentTop + 2, 120, 18));

        // --- RIGHT PANEL: PHYSICAL PORTAL BUILDER ---
        int builderContentY = contentTop + 22;

        // Anchor selector button
        addRenderableWidget(createCyanButton(Component.literal("📍 Définir l'Ancre à mes Pieds"), btn -> {
            // The anchor is set only when a client player exists. blockPosition gives the block
            // the player's feet are in.
            var player = Minecraft.getInstance().player;
            if (player != null) {
                cachedAnchor = player.blockPosition();
                setStatus("Ancre définie à " + cachedAnchor.toShortString(), false);
                rebuild();
            }
        }, builderX + 8, builderContentY, 200, 22));

        // Portal Name Field
        int nameY = builderContentY + 36;
        // The box spans the builder width minus 8 pixels on each side. The "Nom du Portail" label
        // drawn by render sits above it.
        portalNameBox = new EditBox(font, builderX + 8, nameY + 10, builderW - 16, 20, Component.literal(""));
        portalNameBox.setHint(Component.literal("Nom du portail (ex: Portail Magique)"));
        portalNameBox.setValue(cachedPortalName);
        // Stores the raw text on each change without a rebuild, so typing keeps its focus.
        portalNameBox.setResponder(s -> cachedPortalName = s);
        addRenderableWidget(portalNameBox);

        // Portal Dimensions Row
        int sizeY = nameY + 36;
        // Placed right of the "Largeur:" label drawn by render.
        widthBox = new EditBox(font, builderX + 70, sizeY, 40, 20, Component.literal(""));
        widthBox.setValue(String.valueOf(cachedW));
        // The value is clamped to 2..32: "50" stores 32 and "1" stores 2. An empty or non-numeric
        // string throws NumberFormatException, which is caught, so the previous value is kept. The
        // box still shows what was typed until the next rebuild rewrites it from cachedW.
        widthBox.setResponder(s -> {
            try {
                cachedW = Math.max(2, Math.min(32, Integer.parseInt(s)));
            } catch (Exception ignored) {}
        });
        addRenderableWidget(widthBox);

        // Same parsing and clamping as the width box, stored in cachedH.
        heightBox = new EditBox(font, builderX + 180, sizeY, 40, 20, Component.literal(""));
        heightBox.setValue(String.valueOf(cachedH));
        heightBox.setResponder(s -> {
            try {
                // For example, "0" stores 2 and "-5" stores 2, because the lower bound is applied
                // last.
                cachedH = Math.max(2, Math.min(32, Integer.parseInt(s)));
            } catch (Exception ignored) {}
        });
        addRenderableWidget(heightBox);

        // Block Search EditBox for frame selection
        int blockSearchY = sizeY + 30;
        // Sits after the "Cadre :" label drawn by render.
        blockSearchBox = new EditBox(font, builderX + 60, blockSearchY, 120, 18, Component.literal(""));
        blockSearchBox.setHint(Component.literal("⌕ Filtrer bloc..."));
        blockSearchBox.setValue(cachedBlockSearch);
        // The list is refreshed before rebuild because init reads filteredFrameBlocks to build the
        // preset row.
        blockSearchBox.setResponder(s -> {
            cachedBlockSearch = s;
            refreshFrameBlocks(s); // Filter reactively on typing!
            rebuild();
        });
        addRenderableWidget(blockSearchBox);

        // Quick select presets for frames
        String[] presetIds = {"minecraft:oak_planks", "minecraft:stone", "minecraft:cobblestone", "minecraft:deepslate_bricks", "minecraft:bricks"};
        // Parallel to presetIds by index; both arrays must keep the same length and order.
        String[] presetLabels = {"Chêne", "Pierre", "Cobble", "Deepslate", "Briques"};
        // While the frame search holds text, the row offers its first matches instead (allowed frames only).
        if (!cachedBlockSearch.isEmpty()) {
            // Up to five matching block ids in sorted order. There may be fewer, or none, in which
            // case no preset buttons are made.
            presetIds = filteredFrameBlocks.stream().limit(5).map(b -> BuiltInRegistries.BLOCK.getKey(b).toString()).toArray(String[]::new);
            // Each label is the id without the "minecraft:" prefix and with underscores as spaces.
            // For example, "minecraft:stone_bricks" becomes "stone bricks".
            presetLabels = Arrays.stream(presetIds).map(id -> id.replace("minecraft:", "").replace("_", " ")).toArray(String[]::new);
        }
        
        // Presets start at the builder's left inset and step right by the button width plus 4
        // pixels.
        int presetX = builderX + 8;
        int presetY = blockSearchY + 24;
        // Fits five buttons with four 4-pixel gaps inside the 8-pixel insets. For example,
        // builderW 323 gives (323 - 32) / 5 = 58.
        int presetW = (builderW - 16 - 16) / 5;
        for (int i = 0; i < presetIds.length; i++) {
            String presetId = presetIds[i];
            String presetLabel = presetLabels[i];
            
            // The button whose id equals cachedFrame is drawn cyan. A frame picked from a search
            // result may not be among the fixed presets, so once the search is cleared no button
            // may be highlighted, while render still names the chosen frame.
            if (presetId.equals(cachedFrame)) {
                addRenderableWidget(createCyanButton(Component.literal(presetLabel), btn -> {
                    cachedFrame = presetId;
                    rebuild();
                }, presetX, presetY, presetW, 20));
            } else {
                addRenderableWidget(createGrayButton(Component.literal(presetLabel), btn -> {
                    cachedFrame = presetId;
                    rebuild();
                }, presetX, presetY, presetW, 20));
            }
            // The offset advances after each button, so the row length follows the number of ids.
            presetX += presetW + 4;
        }

        // BUILD PORTAIL Button
        int buildY = py + ph - 34;
        // At most 240 pixels wide and centered in the builder panel, 34 pixels above the panel
        // bottom.
        int buildW = Math.min(240, builderW - 20);
        int buildX = builderX + (builderW - buildW) / 2;
        
        // Both checks return before anything is sent, leaving an error message on screen instead.
        addRenderableWidget(createCyanButton(Component.literal("🌀  BÂTIR LE PORTAIL VIOLET"), btn -> {
            if (cachedAnchor == null) {
                setStatus("Veuillez d'abord définir l'ancre à vos pieds !", true);
                return;
            }
            // A name of only spaces counts as empty.
            if (cachedPortalName.trim().isEmpty()) {
                setStatus("Le nom du portail ne peut pas être vide !", true);
                return;
            }
            
            // Determine facing mode to calculate horizontal span properly based on player rotation
            var player = Minecraft.getInstance().player;
            // The span defaults to the X axis when there is no player.
            boolean isXAxis = true;
            if (player != null) {
                // Java's % keeps the sign, so a negative yaw is shifted up. For example, -90 gives
                // -90, then 270, which lies in (225, 315), so the span goes along Z. Exact
                // boundary values such as 45 or 135 stay on the X axis.
                float yRot = player.getYRot() % 360.0f;
                if (yRot < 0.0f) yRot += 360.0f;
                if ((yRot > 45.0f && yRot < 135.0f) || (yRot > 225.0f && yRot < 315.0f)) {
                    // Player is facing East or West, portal faces Z axis
                    isXAxis = false;
                }
            }

            // Calculate Corner Pos based on facing and anchor
            // The anchor is one bottom corner; the opposite corner lies W-1 blocks along the span
            // axis and H-1 blocks up. E.g. anchor (10, 64, 20), W 4, H 5 on the X span gives
            // corner (13, 68, 20).
            BlockPos corner = isXAxis 
                ? new BlockPos(cachedAnchor.getX() + cachedW - 1, cachedAnchor.getY() + cachedH - 1, cachedAnchor.getZ())
                : new BlockPos(cachedAnchor.getX(), cachedAnchor.getY() + cachedH - 1, cachedAnchor.getZ() + cachedW - 1);

            // Send packet
            PacketDistributor.sendToServer(new CreatePortalPayload(cachedAnchor, corner, cachedFrame, cachedPortalName, selectedTargetWarp));
            // The success message is set right after the packet is sent. The server's result is
            // not checked here.
            setStatus("✓ Portail '" + cachedPortalName + "' construit !", false);
        }, buildX, buildY, buildW, 24));
    }

    // ================================================================
    // RENDER DRAWING
    // ================================================================

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dim background
        g.fill(0, 0, width, height, 0x8805080E);

        // Same formulas as init, so the drawn panel frames the buttons that init placed.
        int pw = Math.min(width - 24, 630);
        int ph = Math.min(height - 24, 380);
        int px = (width - pw) / 2;
        int py = (height - ph) / 2;

        // Shadowed panel container
        g.fill(px + 4, py + 4, px + pw + 4, py + ph + 4, 0x77000000);
        // The fills are drawn in order: offset shadow, dark body, outline, then a 1-pixel accent
        // line near the top.
        g.fill(px, py, px + pw, py + ph, 0xFF0E1420);
        g.renderOutline(px, py, pw, ph, 0xFF1E293B);
        g.fill(px + 2, py + 1, px + pw - 2, py + 2, 0xFF00D4FF); // Top cyan accent border

        // Headers
        g.drawString(font, "🌐 WORLD FORGE", px + 14, py + 12, 0xFF00E5FF, false);
        
        // Active tab rendering
        if (currentTab == Tab.WORLDS) {
            // Text and backdrops for the active tab only. Its buttons were created by init.
            renderWorldsTab(g, px, py, pw, ph);
        } else {
            renderPortailsTab(g, px, py, pw, ph);
        }

        // Status banner overlay messages
        if (hasStatus()) {
            // The banner width is the text width plus 12 pixels of padding on each side, centered
            // on the screen. It sits 24 pixels above the panel bottom, near the pagination row.
            int bannerW = font.width(statusMessage) + 24;
            int bannerX = width / 2 - bannerW / 2;
            int bannerY = py + ph - 24;
            
            // statusError chooses all three colors together: a red scheme for errors and a green
            // one otherwise.
            int bgColor = statusError ? 0xDD3A1622 : 0xDD0F2E20;
            int borderColor = statusError ? 0xFF8B2238 : 0xFF22C55E;
            int textColor = statusError ? 0xFFFF6B81 : 0xFF4ADE80;
            
            g.fill(bannerX, bannerY, bannerX + bannerW, bannerY + 18, bgColor);
            g.renderOutline(bannerX, bannerY, bannerW, 18, borderColor);
            g.drawCenteredString(font, statusMessage, bannerX + bannerW / 2, bannerY + 5, textColor);
        }

        // super.render is called last so the widgets draw above every fill done earlier in this
        // method.
        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Recomputes the filter and the page slice instead of sharing them with initWorldsTab. It
     * relies on init having already clamped worldPage, and the cards line up with init's buttons
     * only while both passes see the same list in the same order.
     */
    private void renderWorldsTab(GuiGraphics g, int px, int py, int pw, int ph) {
        int col1X = px + 12;
        int contentY = py + 36;
        Collection<WorldConfig> allWorlds = WorldConfigManager.getAll();
        int worldCount = allWorlds.size();
        
        // Show world count label on top right
        String countLabel = worldCount + " mondes configurés";
        // Right-aligned 14 pixels from the panel edge by subtracting the label width. The count
        // covers all configs, not just the filtered ones.
        g.drawString(font, countLabel, px + pw - 14 - font.width(countLabel), contentY + 6, 0xFF64748B, false);

        // Compute cards
        String search = cachedWorldSearch.toLowerCase().trim();
        List<WorldConfig> filtered = allWorlds.stream()
            .filter(cfg -> search.isEmpty()
                || cfg.id.toLowerCase().contains(search)
                || (cfg.displayName != null && cfg.displayName.toLowerCase().contains(search)))
            .toList();
        
        // Used only for the "Page x / y" label, with the same formula as in init.
        int pages = Math.max(1, (int) Math.ceil(filtered.size() / (double) WORLDS_PER_PAGE));
        int startIdx = worldPage * WORLDS_PER_PAGE;
        int endIdx = Math.min(startIdx + WORLDS_PER_PAGE, filtered.size());
        List<WorldConfig> pageWorlds = filtered.subList(startIdx, endIdx);

        // Two column horizontal card matrix layout
        int cardY = contentY + 28;
        int colGap = 12;
        int rowGap = 8;
        int cardW = (pw - 24 - colGap) / 2;
        int cardH = 82;

        // Each card uses the same column and row arithmetic as the buttons in init, so every card
        // surrounds its own buttons.
        for (int i = 0; i < pageWorlds.size(); i++) {
            WorldConfig cfg = pageWorlds.get(i);
            
            int col = i % 2;
            int row = i / 2;
            
            int cX = col1X + col * (cardW + colGap);
            int cY = cardY + row * (cardH + rowGap);

            // Card backdrop
            g.fill(cX, cY, cX + cardW, cY + cardH, 0xFF141C2B);
            g.renderOutline(cX, cY, cardW, cardH, 0xFF223044);

            // Dimension color code stripes
            int typeColor = 0xFF3CB371; // Overworld Green
            // A null settings object or null dimension keeps the green overworld style. The
            // default branch of the switch does the same for any other value.
            String dimTag = "OVERWORLD";
            if (cfg.settings != null && cfg.settings.dimension != null) {
                switch (cfg.settings.dimension) {
                    case NETHER -> {
                        typeColor = 0xFFE53935; // Red
                        dimTag = "NETHER";
                    }
                    case END -> {
                        typeColor = 0xFF8A2BE2; // Purple
                        dimTag = "END";
                    }
                    case CUSTOM -> {
                        typeColor = 0xFF00D4FF; // Cyan
                        dimTag = "CUSTOM";
                    }
                    default -> {
                    }
                }
            }

            // Stripe across top border
            g.fill(cX + 1, cY + 1, cX + cardW - 1, cY + 3, typeColor);

            // Dimension icon
            renderWorldIcon(g, cX + 8, cY + 12, cfg);

            // Display Name
            String displayName = (cfg.displayName != null && !cfg.displayName.isEmpty())
                ? cfg.displayName : cfg.id;
            // Leaves 110 pixels for the icon and the dimension badge. Longer names are cut to what
            // fits.
            String truncatedTitle = font.plainSubstrByWidth(displayName, cardW - 110);
            g.drawString(font, truncatedTitle, cX + 44, cY + 10, 0xFFFFFFFF, false);

            // Badge dimension
            int badgeW = font.width(dimTag) + 8;
            int badgeX = cX + cardW - badgeW - 6;
            // Keeps the type color's RGB but sets its alpha to 0x33 for a faint fill. For example,
            // 0xFFE53935 becomes 0x33E53935.
            g.fill(badgeX, cY + 8, badgeX + badgeW, cY + 20, 0x33000000 | (typeColor & 0x00FFFFFF));
            g.renderOutline(badgeX, cY + 8, badgeW, 12, typeColor);
            g.drawCenteredString(font, dimTag, badgeX + badgeW / 2, cY + 10, typeColor);

            // Displays Seed and World Type
            String infoStr = "Seed: " + (cfg.settings != null ? cfg.settings.seed : 0L) + "  •  " 
                + (cfg.settings != null && cfg.settings.worldType != null ? cfg.settings.worldType.name() : "DEFAULT");
            // The seed shows as 0 and the type as "DEFAULT" when settings, or the world type, is
            // null.
            g.drawString(font, font.plainSubstrByWidth(infoStr, cardW - 50), cX + 44, cY + 24, 0xFF64748B, false);
            
            // Displays Internal ID
            g.drawString(font, "ID: " + cfg.id, cX + 44, cY + 36, 0xFF94A3B8, false);
        }

        // Page counter details
        int pageStrY = py + ph - 24;
        // Shown one-based, for example "Page 1 / 3" while worldPage is 0.
        String pageLabel = "Page " + (worldPage + 1) + " / " + pages;
        g.drawCenteredString(font, pageLabel, px + pw / 2, pageStrY, 0xFF94A3B8);
    }

    /**
     * Uses the same dimension choice as the card stripe. Null settings or a null dimension draw
     * the overworld icon, and the final else covers CUSTOM and any other value.
     */
    private void renderWorldIcon(GuiGraphics g, int ix, int iy, WorldConfig cfg) {
        // Draw mini 20x18 pixel representation of dimensions
        WorldCreationSettings.DimensionType dim = cfg.settings != null ? cfg.settings.dimension : null;
        
        if (dim == null || dim == WorldCreationSettings.DimensionType.OVERWORLD) {
            // Grassy blocky dimension
            g.fill(ix + 2, iy + 2, ix + 22, iy + 8, 0xFF3CB371); // Grass top
            g.fill(ix + 2, iy + 8, ix + 22, iy + 20, 0xFF795548); // Dirt base
            g.renderOutline(ix + 2, iy + 2, 20, 18, 0xFF2E7D32);
        } else if (dim == WorldCreationSettings.DimensionType.NETHER) {
            // Crimson Nether dimension
            g.fill(ix + 2, iy + 2, ix + 22, iy + 20, 0xFF3E0A10);
            g.fill(ix + 6, iy + 5, ix + 18, iy + 17, 0xFFB71C1C);
            g.renderOutline(ix + 2, iy + 2, 20, 18, 0xFFE53935);
        } else if (dim == WorldCreationSettings.DimensionType.END) {
            // Void Purple End dimension
            g.fill(ix + 2, iy + 2, ix + 22, iy + 20, 0xFF0D0A1A);
            g.fill(ix + 6, iy + 5, ix + 18, iy + 17, 0xFF8A2BE2);
            g.renderOutline(ix + 2, iy + 2, 20, 18, 0xFFBA68C8);
        } else {
            // Custom cyan dimension
            g.fill(ix + 2, iy + 2, ix + 22, iy + 20, 0xFF0B2233);
            g.fill(ix + 6, iy + 5, ix + 18, iy + 17, 0xFF00D4FF);
            g.renderOutline(ix + 2, iy + 2, 20, 18, 0xFF00E5FF);
        }
    }

    /**
     * Repeats initPortailsTab's geometry, so these backdrops and labels sit under the widgets init
     * placed.
     */
    private void renderPortailsTab(GuiGraphics g, int px, int py, int pw, int ph) {
        int contentY = py + 36;
        int bottomH = ph - 44;
        int listW = (int) ((pw - 32) * 0.44);
        int builderW = (pw - 32) - listW - 12;
        
        int listX = px + 12;
        int builderX = listX + listW + 12;

        // --- LEFT PANEL: WARP LIST BACKDROP ---
        g.fill(listX, contentY, listX + listW, contentY + bottomH, 0xFF111724);
        g.renderOutline(listX, contentY, listW, bottomH, 0xFF1E293B);
        // The header changes while a link source is selected, prompting the user to pick the
        // second warp.
        String listHeader = selectedLinkSource != null 
            ? "➔ Cliquez sur la cible" 
            : "WARPS & PORTAILS";
        g.drawString(font, listHeader, listX + 8, contentY + 6, selectedLinkSource != null ? 0xFF00E5FF : 0xFF00D4FF, false);

        // --- RIGHT PANEL: PORTAL BUILDER BACKDROP ---
        g.fill(builderX, contentY, builderX + builderW, contentY + bottomH, 0xFF111724);
        g.renderOutline(builderX, contentY, builderW, bottomH, 0xFF1E293B);
        
        g.drawString(font, "NOUVEAU PORTAIL PHYSIQUE", builderX + 8, contentY + 6, 0xFF00E5FF, false);

        // Anchor Position report
        int anchorY = contentY + 22;
        // Shows the anchor coordinates, or a hint to set the anchor, to the right of the anchor
        // button.
        String anchorTxt = cachedAnchor != null 
            ? "Pos: " + cachedAnchor.getX() + ", " + cachedAnchor.getY() + ", " + cachedAnchor.getZ()
            : "Non défini (cliquez pour ancrer)";
        g.drawString(font, anchorTxt, builderX + 214, anchorY + 6, cachedAnchor != null ? 0xFF4ADE80 : 0xFFE2E8F0, false);

        // Labels
        int nameY = anchorY + 36;
        g.drawString(font, "Nom du Portail :", builderX + 8, nameY, 0xFF94A3B8, false);
        
        int sizeY = nameY + 36;
        g.drawString(font, "Largeur:", builderX + 16, sizeY + 6, 0xFFCBD5E1, false);
        g.drawString(font, "Hauteur:", builderX + 124, sizeY + 6, 0xFFCBD5E1, false);

        int frameY = sizeY + 30;
        g.drawString(font, "Cadre :", builderX + 16, frameY + 5, 0xFFCBD5E1, false);
        
        // Active preset label rendering
        String cleanFrame = cachedFrame.replace("minecraft:", "").replace("_", " ");
        // Names the frame in cachedFrame even when none of the visible preset buttons is
        // highlighted.
        g.drawString(font, "Sélectionné: " + cleanFrame, builderX + 16, frameY + 48, 0xFF00D4FF, false);
        
        // Display link targets
        String targetDesc = selectedTargetWarp.isEmpty() 
            ? "Aucun lien (sélectionnez à gauche)" 
            : "Lié à : " + selectedTargetWarp + " (Aller-Retour ⇄)";
        // Green when a build target is set, grey otherwise.
        g.drawString(font, targetDesc, builderX + 16, frameY + 62, selectedTargetWarp.isEmpty() ? 0xFF64748B : 0xFF4ADE80, false);

        // --- LEFT PANEL LISTING ---
        String search = cachedWarpSearch.toLowerCase().trim();
        // Filtering and slicing repeat initPortailsTab, so each drawn row matches the buttons
        // created for it.
        Collection<Warp> allWarps = WarpManager.getAll();
        List<Warp> filtered = allWarps.stream()
            .filter(w -> search.isEmpty() || w.id.toLowerCase().contains(search) || w.name.toLowerCase().contains(search))
            .toList();
        
        int pages = Math.max(1, (int) Math.ceil(filtered.size() / (double) WARPS_PER_PAGE));
        int startIdx = warpPage * WARPS_PER_PAGE;
        int endIdx = Math.min(startIdx + WARPS_PER_PAGE, filtered.size());
        List<Warp> pageWarps = filtered.subList(startIdx, endIdx);

        int rowY = contentY + 42;
        int rowH = 46;

        for (Warp warp : pageWarps) {
            // Card row styling
            g.fill(listX + 4, rowY, listX + listW - 4, rowY + rowH, 0xFF151D2A);
            g.renderOutline(listX + 4, rowY, listW - 8, rowH, 0xFF222F3E);

            // Rendering color icons/labels
            String typeIcon = warp.portal != null ? "🌀" : "📍";
            // The name is cut to listW - 90 pixels so it stays clear of the TP and delete buttons
            // at the row's right end.
            String warpName = typeIcon + " " + font.plainSubstrByWidth(warp.name, listW - 90);
            g.drawString(font, warpName, listX + 8, rowY + 4, 0xFFFFFFFF, false);

            // Displays Dimension & Pos info
            String dimShort = warp.dimension.replace("braretor:", "").replace("minecraft:", "");
            // The int casts truncate toward zero. For example, -3.7 shows as -3.
            String posStr = (int) warp.x + ", " + (int) warp.y + ", " + (int) warp.z;
            g.drawString(font, dimShort + " (" + posStr + ")", listX + 8, rowY + 16, 0xFF64748B, false);

            // Links status
            if (!warp.linkedTo.isEmpty()) {
                // Only the first link is shown, matching the id that the "Délier" button removes.
                String linkLabel = "⇄ " + warp.linkedTo.get(0);
                g.drawString(font, font.plainSubstrByWidth(linkLabel, listW - 80), listX + 70, rowY + 28, 0xFF38BDF8, false);
            } else {
                g.drawString(font, "Non lié", listX + 70, rowY + 28, 0xFF64748B, false);
            }

            rowY += rowH + 6;
        }

        // Page counter info
        g.drawCenteredString(font, (warpPage + 1) + " / " + pages, listX + listW / 2, py + ph - 22, 0xFF94A3B8);
    }

    // ================================================================
    // BUTTON FACTORIES
    // ================================================================

    private Button createCyanButton(Component label, Button.OnPress onPress, int x, int y, int w, int h) {
        // An anonymous Button subclass that replaces the vanilla look. A full-size fill in the
        // border color, then an inner fill inset by 1 pixel, produce a 1-pixel border. Text is
        // centered with (height - 8) / 2 for the 8-pixel font line.
        return new Button(x, y, w, h, label, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean isHover = isHovered();
                // Cyan styles: blue inner fill, cyan borders
                int borderColor = isHover ? 0xFF38BDF8 : 0xFF00D4FF;
                int innerColor = isHover ? 0xFF0284C7 : 0xFF0369A1;
                int txtColor = 0xFFFFFFFF;

                g.fill(getX(), getY(), getX() + width, getY() + height, borderColor);
                g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, innerColor);
                
                // Inner top highlight line
                g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + 2, 0x40FFFFFF);
                
                g.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, txtColor);
            }
        };
    }

    /**
     * Same drawing scheme as the cyan button, in slate colors. Hovering brightens the border, fill
     * and text.
     */
    private Button createGrayButton(Component label, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, label, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean isHover = isHovered();
                int borderColor = isHover ? 0xFF64748B : 0xFF334155;
                int innerColor = isHover ? 0xFF334155 : 0xFF1E293B;
                int txtColor = isHover ? 0xFFFFFFFF : 0xFFCBD5E1;

                g.fill(getX(), getY(), getX() + width, getY() + height, borderColor);
                g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, innerColor);
                g.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, txtColor);
            }
        };
    }

    /**
     * Same drawing scheme in red tones. It is used for delete and unlink actions.
     */
    private Button createDangerButton(Component label, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, label, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean isHover = isHovered();
                int borderColor = isHover ? 0xFFB91C1C : 0xFF8B2238;
                int innerColor = isHover ? 0xFF5A2234 : 0xFF3A1822;
                int txtColor = isHover ? 0xFFFFFFFF : 0xFFFF6B81;

                g.fill(getX(), getY(), getX() + width, getY() + height, borderColor);
                g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, innerColor);
                g.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, txtColor);
            }
        };
    }

    /**
     * The active flag is captured when the tab button is made. The style changes only when a
     * rebuild recreates the button.
     */
    private Button createTabButton(Component label, boolean activeTab, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, label, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean isHover = isHovered();
                int borderColor;
                int innerColor;
                int txtColor = 0xFFFFFFFF;

                // The active tab keeps its cyan border when hovered, and only its fill lightens.
                // The inactive tab changes all three colors on hover.
                if (activeTab) {
                    // Active tab styles
                    innerColor = isHover ? 0xFF0284C7 : 0xFF0369A1;
                    borderColor = 0xFF00D4FF;
                } else {
                    // Inactive tab styles
                    innerColor = isHover ? 0xFF243044 : 0xFF162030;
                    borderColor = isHover ? 0xFF475569 : 0xFF1E293B;
                    txtColor = isHover ? 0xFFFFFFFF : 0xFF94A3B8;
                }

                g.fill(getX(), getY(), getX() + width, getY() + height, borderColor);
                g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, innerColor);
                
                g.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, txtColor);
            }
        };
    }
}
