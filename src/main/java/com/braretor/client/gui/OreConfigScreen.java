/*
 * Lets the player edit a private copy of an ore generation config, then hands the result back to
 * the parent screen. The constructor copies the given config, or builds a default one. It copies
 * each of its ore entries into a working list, or uses the ores OreDiscovery returns when the
 * config lists none. rebuild() clears and recreates every widget from that list, the useDefault
 * flag and the current page, so each state-changing button calls rebuild() afterwards to refresh
 * labels and enabled states. render() paints the panel and row labels with the same geometry, and
 * saveAndClose() writes the edited entries back into the config.
 */
package com.braretor.client.gui;

import com.braretor.config.OreDiscovery;
import com.braretor.config.OreGenerationConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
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
 * Écran de configuration des minerais de génération.
 * - Style panneau (bordure + ombre)
 * - Icônes de blocs in-game via renderFakeItem
 * - Tout en français
 */
public class OreConfigScreen extends Screen {

    /**
     * Target of the back, close and save buttons; when it is a CreateWorldScreen it also receives
     * the saved config.
     */
    private final Screen parent;
    /**
     * Never null: a null argument is replaced by a fresh default config. Edits only reach it in
     * saveAndClose.
     */
    private final OreGenerationConfig config;
    /**
     * Working entries edited in place by the row widgets. Entries taken from the config are copied
     * one by one; discovered ores are added as returned.
     */
    private final List<OreGenerationConfig.OreEntry> ores = new ArrayList<>();
    /**
     * Lower-case mod namespaces whose ores may be edited; when null, every ore outside the
     * minecraft namespace is shown as inactive.
     */
    private final Set<String> enabledMods;

    /**
     * While true, row toggles, Y and chance fields and reset buttons are disabled on the next
     * rebuild.
     */
    private boolean useDefault;
    /**
     * Zero-based page index, clamped into range on every rebuild.
     */
    private int scrollPage = 0;
    private static final int ORES_PER_PAGE = 5;

    /**
     * With no enabled-mod set, every non-minecraft ore is marked inactive.
     */
    public OreConfigScreen(Screen parent, OreGenerationConfig config) {
        this(parent, config, null);
    }

    public OreConfigScreen(Screen parent, OreGenerationConfig config, Set<String> enabledMods) {
        super(Component.literal("Configuration des Minerais"));
        this.parent = parent;
        this.config = config != null ? config.copy() : OreGenerationConfig.createDefault();
        this.enabledMods = enabledMods;
        this.useDefault = this.config.useDefault;

        // An empty or null ore list counts as "not configured", so the discovered ores are offered
        // instead.
        if (this.config.ores != null && !this.config.ores.isEmpty()) {
            for (OreGenerationConfig.OreEntry entry : this.config.ores) {
                this.ores.add(entry.copy());
            }
        } else {
            this.ores.addAll(OreDiscovery.getAvailableServerOres());
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty, like renderBackground, so render() alone paints the dim overlay and panel.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void init() {
        // init runs when the screen opens and again after the window is resized, so the layout is
        // recomputed from the current width and height.
        rebuild();
    }

    private void rebuild() {
        // Clearing first keeps repeated rebuilds from stacking duplicate widgets.
        this.clearWidgets();

        // The panel is at most 620x380 and keeps a 12 px margin on each side; e.g. a 500x300
        // window gives a 476x276 panel at left 12, top 12.
        int panelW = Math.min(this.width - 24, 620);
        int panelH = Math.min(this.height - 24, 380);
        int left = (this.width - panelW) / 2;
        int top = (this.height - panelH) / 2;

        addRenderableWidget(createGrayButton(Component.literal("\u2190 Retour"),
            b -> Minecraft.getInstance().setScreen(parent),
            left + 14, top + 8, 70, 20));

        addRenderableWidget(createGrayButton(Component.literal("\u2715"),
            b -> Minecraft.getInstance().setScreen(parent),
            left + panelW - 28, top + 8, 20, 20));

        int toggleY = top + 34;

        String toggleLabel = useDefault
            ? "\u2611 Minerais par Défaut (Génération Vanilla)"
            : "\u26cf Minerais Personnalisés (Règles Custom)";
        addRenderableWidget(new Button(left + 14, toggleY, 260, 22,
            Component.literal(toggleLabel),
            b -> {
                // Flipping the mode needs a full rebuild, because every row's active and editable
                // state is fixed when its widgets are created.
                useDefault = !useDefault;
                rebuild();
            }, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics graphics, int mx, int my, float pt) {
                boolean hovered = this.isHovered();
                int bgColor = useDefault
                    ? (hovered ? 0xFF0284C7 : 0xFF0369A1)
                    : (hovered ? 0xFF1E3A5F : 0xFF142238);
                int borderColor = hovered ? 0xFF38BDF8 : 0xFF00D4FF;
                graphics.fill(getX(), getY(), getX() + width, getY() + height, borderColor);
                graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, bgColor);
                graphics.drawCenteredString(font, getMessage(),
                    getX() + width / 2,
                    getY() + (height - 8) / 2,
                    0xFFFFFFFF);
            }
        });

        int toggleAllX = left + 282;
        // Leaves default mode, enables every ore and sets each chance to 100 percent. applyPreset
        // already enables all entries, so setAllEnabled(true) changes nothing extra here.
        addRenderableWidget(createCyanButton(Component.literal("\u2611 Tout Cocher"),
            b -> {
                useDefault = false;
                setAllEnabled(true);
                applyPreset(100);
                rebuild();
            }, toggleAllX, toggleY, 95, 22));

        addRenderableWidget(createGrayButton(Component.literal("\u2610 Tout Décocher"),
            b -> {
                useDefault = false;
                setAllEnabled(false);
                rebuild();
            }, toggleAllX + 99, toggleY, 105, 22));

        // Like "Tout Cocher", the presets leave default mode and enable all ores (see
        // applyPreset), with every chance set to 200 or 500.
        addRenderableWidget(createPillButton(Component.literal("Riche x2"),
            b -> {
                applyPreset(200);
                rebuild();
            }, toggleAllX + 208, toggleY, 60, 22));

        addRenderableWidget(createPillButton(Component.literal("x5"),
            b -> {
                applyPreset(500);
                rebuild();
            }, toggleAllX + 272, toggleY, 40, 22));

        // Ceiling division with a minimum of one page; e.g. 11 ores give ceil(2.2) = 3 pages, and
        // an empty list still gives one page, so the clamps below land on page 0.
        int totalPages = Math.max(1, (int) Math.ceil(ores.size() / (double) ORES_PER_PAGE));
        if (scrollPage >= totalPages) scrollPage = totalPages - 1;
        if (scrollPage < 0) scrollPage = 0;

        // E.g. page 2 with 11 ores gives startIdx 10 and endIdx min(15, 11) = 11, so only the last
        // ore is shown.
        int startIdx = scrollPage * ORES_PER_PAGE;
        int endIdx = Math.min(startIdx + ORES_PER_PAGE, ores.size());

        int oreY = toggleY + 34;
        for (int i = startIdx; i < endIdx; i++) {
            OreGenerationConfig.OreEntry ore = ores.get(i);
            final int rowIdx = i - startIdx;
            final int rowY = oreY + rowIdx * 30;

            // tryParse yields null for malformed ids. Those rows fall back to the minecraft
            // namespace and are therefore never inactive.
            ResourceLocation oreLoc = ResourceLocation.tryParse(ore.blockId);
            String oreMod = oreLoc != null ? oreLoc.getNamespace() : "minecraft";
            // The namespace is lower-cased only for the set lookup, so enabledMods must hold
            // lower-case names to match.
            boolean isInactive = !oreMod.equalsIgnoreCase("minecraft") &&
                (enabledMods == null || !enabledMods.contains(oreMod.toLowerCase()));
            
            String rowLabel = isInactive ? "✗ [Mod Inactif] " + ore.displayName : (ore.enabled ? "\u2611 " : "\u2610 ") + ore.displayName;
            addRenderableWidget(new Button(left + 14, rowY, 175, 24,
                Component.literal(rowLabel),
                b -> {
                    // Inactive and default-mode rows are also made inactive below; this check
                    // keeps the toggle a no-op even if the button is pressed anyway.
                    if (useDefault || isInactive) return;
                    ore.enabled = !ore.enabled;
                    // Only the label is updated rather than rebuilding, so the other widgets on
                    // the page are left as they are.
                    b.setMessage(Component.literal((ore.enabled ? "\u2611 " : "\u2610 ") + ore.displayName));
                }, Button.DEFAULT_NARRATION) {
                @Override
                protected void renderWidget(GuiGraphics graphics, int mx, int my, float pt) {
                    // Hover highlight is suppressed in default mode and on inactive rows. A
                    // disabled entry keeps its muted colors even when hovered, because the enabled
                    // check comes first.
                    boolean hovered = isHovered() && !useDefault && !isInactive;
                    int bgColor;
                    int border;
                    
                    if (isInactive) {
                        bgColor = 0xFF181014;
                        border = 0xFF5A1E24;
                    } else if (!ore.enabled) {
                        bgColor = 0xFF1A1C24;
                        border = 0xFF242630;
                    } else if (hovered) {
                        bgColor = 0xFF1E293B;
                        border = 0xFF00D4FF;
                    } else {
                        bgColor = 0xFF141C2B;
                        border = 0xFF334155;
                    }
                    
                    graphics.fill(getX(), getY(), getX() + width, getY() + height, border);
                    graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, bgColor);
                    
                    // The item icon is drawn 4 px inside the row and skipped when the lookup gives
                    // null or air.
                    Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(ore.blockId));
                    if (block != null && block != Blocks.AIR) {
                        graphics.renderFakeItem(new ItemStack(block.asItem()), getX() + 4, getY() + 4);
                    }
                    
                    var font = Minecraft.getInstance().font;
                    int textColor = isInactive ? 0xFF9E4852 : (ore.enabled ? 0xFFFFFFFF : 0xFF64748B);
                    graphics.drawString(font, getMessage(), getX() + 24, getY() + 8, textColor, false);
                }
            }).active = !useDefault && !isInactive;

            EditBox minYField = new EditBox(font, left + 235, rowY + 2, 48, 20,
                Component.literal("De Y"));
            minYField.setValue(String.valueOf(ore.fromY));
            // Each keystroke writes into the entry. Text that doesn't parse as an integer, such as
            // empty or "-", leaves the previous value in place.
            minYField.setResponder(val -> {
                try {
                    ore.fromY = Integer.parseInt(val.trim());
                } catch (Exception ignored) {
                }
            });
            minYField.setEditable(!useDefault);
            addRenderableWidget(minYField);

            EditBox maxYField = new EditBox(font, left + 330, rowY + 2, 48, 20,
                Component.literal("À Y"));
            maxYField.setValue(String.valueOf(ore.toY));
            maxYField.setResponder(val -> {
                try {
                    ore.toY = Integer.parseInt(val.trim());
                } catch (Exception ignored) {
                }
            });
            maxYField.setEditable(!useDefault);
            addRenderableWidget(maxYField);

            EditBox spawnField = new EditBox(font, left + 435, rowY + 2, 54, 20,
                Component.literal("%"));
            spawnField.setValue(String.valueOf(ore.spawnChancePercent));
            spawnField.setResponder(val -> {
                try {
                    // Stored chance is clamped to 0..2000; e.g. typing 2500 stores 2000 while the
                    // box still shows 2500.
                    ore.spawnChancePercent = Math.max(0,
                        Math.min(2000, Integer.parseInt(val.trim())));
                } catch (Exception ignored) {
                }
            });
            spawnField.setEditable(!useDefault);
            addRenderableWidget(spawnField);

            Button resetBtn = createGrayButton(Component.literal("\u21ba"),
                b -> {
                    // Finds the entry with the same blockId in a fresh default config, restores
                    // its Y range and chance, and re-enables it. If no default has that id,
                    // nothing changes and no rebuild happens.
                    List<OreGenerationConfig.OreEntry> defaults = OreGenerationConfig.createDefault().ores;
                    for (OreGenerationConfig.OreEntry def : defaults) {
                        if (def.blockId.equals(ore.blockId)) {
                            ore.fromY = def.fromY;
                            ore.toY = def.toY;
                            ore.spawnChancePercent = def.spawnChancePercent;
                            ore.enabled = true;
                            // The rebuild makes the edit boxes show the restored values. Only the
                            // first matching default is used.
                            rebuild();
                            break;
                        }
                    }
                }, left + 500, rowY + 2, 22, 20);
            resetBtn.active = !useDefault;
            addRenderableWidget(resetBtn);
        }

        // The bottom bar sits 28 px above the panel's lower edge; render() draws the mode text 4
        // px below this.
        int bottomY = top + panelH - 28;
        addRenderableWidget(createGrayButton(Component.literal("\u2190 Retour"),
            b -> Minecraft.getInstance().setScreen(parent),
            left + 14, bottomY, 75, 22));

        // Paging buttons exist only with more than one page. Each disables itself at its end, and
        // its handler repeats the bound check.
        if (totalPages > 1) {
            Button prevBtn = createGrayButton(Component.literal("\u25c0 Préc."),
                b -> {
                    if (scrollPage > 0) {
                        scrollPage--;
                        rebuild();
                    }
                }, left + 96, bottomY, 65, 22);
            prevBtn.active = scrollPage > 0;
            addRenderableWidget(prevBtn);

            Button nextBtn = createGrayButton(Component.literal("Suiv. \u25b6"),
                b -> {
                    if (scrollPage < totalPages - 1) {
                        scrollPage++;
                        rebuild();
                    }
                }, left + 166, bottomY, 65, 22);
            nextBtn.active = scrollPage < totalPages - 1;
            addRenderableWidget(nextBtn);
        }

        addRenderableWidget(createCyanButton(Component.literal("\ud83d\udcbe Sauvegarder les Minerais"),
            b -> saveAndClose(),
            left + panelW - 195, bottomY, 180, 22));
    }

    private void setAllEnabled(boolean enabled) {
        // Also leaves default mode so the change can be edited. It covers every entry, not just
        // the visible page.
        useDefault = false;
        for (OreGenerationConfig.OreEntry ore : ores) {
            ore.enabled = enabled;
        }
    }

    private void applyPreset(int percent) {
        useDefault = false;
        // Applies to the whole list, including ores on other pages and inactive mod ores.
        for (OreGenerationConfig.OreEntry ore : ores) {
            ore.enabled = true;
            ore.spawnChancePercent = percent;
        }
    }

    private void saveAndClose() {
        this.config.useDefault = useDefault;
        // Entries are copied again, so the saved config shares no objects with the working list.
        this.config.ores = new ArrayList<>();
        for (OreGenerationConfig.OreEntry ore : ores) {
            this.config.ores.add(ore.copy());
        }

        // Only a CreateWorldScreen parent receives the result; with any other parent the edited
        // copy is dropped when the screen closes.
        if (parent instanceof CreateWorldScreen createParent) {
            createParent.setOreConfig(this.config);
        }
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0x8805080E);

        // Must match the geometry in rebuild(), or the labels drawn here drift away from the
        // widgets.
        int panelW = Math.min(this.width - 24, 620);
        int panelH = Math.min(this.height - 24, 380);
        int left = (this.width - panelW) / 2;
        int top = (this.height - panelH) / 2;

        graphics.fill(left + 4, top + 4, left + panelW + 4, top + panelH + 4, 0x77000000);
        graphics.fill(left, top, left + panelW, top + panelH, 0xFF0E1420);
        graphics.renderOutline(left, top, panelW, panelH, 0xFF1E293B);

        graphics.fill(left + 2, top + 1, left + panelW - 2, top + 2, 0xFF00D4FF);

        graphics.drawString(this.font, "\u26cf CONFIGURATION DES MINERAIS PAR MONDE",
            left + 90, top + 12, 0xFF00E5FF, false);

        // Mirrors rebuild's toggleY + 34; rows are 30 px apart there too.
        int oreY = top + 34 + 34;
        int totalPages = Math.max(1, (int) Math.ceil(ores.size() / (double) ORES_PER_PAGE));
        // scrollPage has already been clamped by rebuild, which runs in init before the first
        // frame.
        int startIdx = scrollPage * ORES_PER_PAGE;
        int endIdx = Math.min(startIdx + ORES_PER_PAGE, ores.size());

        for (int i = startIdx; i < endIdx; i++) {
            int rowY = oreY + (i - startIdx) * 30;
            // Labels sit just left of the three edit boxes placed in rebuild.
            graphics.drawString(this.font, "De Y:", left + 195, rowY + 8,
                0xFFCBD5E1, false);
            graphics.drawString(this.font, "À Y:", left + 295, rowY + 8,
                0xFFCBD5E1, false);
            graphics.drawString(this.font, "% Spawn:", left + 385, rowY + 8,
                0xFFCBD5E1, false);
        }

        if (useDefault) {
            graphics.drawString(this.font,
                "\u00a7eMode Défaut: les minerais vanilla génèrent normalement selon les biomes.",
                left + 16, top + panelH - 24, 0xFFE2E8F0, false);
        } else {
            // Counts enabled entries across all pages, not just the visible one.
            int enabledCount = (int) ores.stream().filter(o -> o.enabled).count();
            graphics.drawString(this.font,
                "\u00a7bMode Custom: " + enabledCount + " minerais activés avec plages Y et % configurés.",
                left + 110, top + panelH - 24, 0xFF38BDF8, false);
        }

        if (totalPages > 1) {
            String pageInfo = (scrollPage + 1) + " / " + totalPages;
            // Placed at oreY + 160, just below the fifth row (5 rows x 30 px = 150).
            graphics.drawCenteredString(this.font, pageInfo,
                left + panelW - 190, oreY + 150 + 10, 0xFF94A3B8);
        }

        // Called last so the widgets paint over the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The three button factories differ only in colors. Text at (height - 8) / 2 centers 8 px
     * glyphs; e.g. height 22 gives an offset of 7.
     */
    private Button createCyanButton(Component label, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, label, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                boolean hovered = this.isHovered();
                int inner = hovered ? 0xFF0284C7 : 0xFF0369A1;
                int border = hovered ? 0xFF38BDF8 : 0xFF00D4FF;

                graphics.fill(getX(), getY(), getX() + width, getY() + height, border);
                graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, inner);
                // Liseré clair en haut du bouton
                graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + 2, 0x40FFFFFF);

                graphics.drawCenteredString(font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
            }
        };
    }

    private Button createGrayButton(Component label, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, label, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                boolean hovered = this.isHovered();
                int inner = hovered ? 0xFF334155 : 0xFF1E293B;
                int border = hovered ? 0xFF64748B : 0xFF334155;

                graphics.fill(getX(), getY(), getX() + width, getY() + height, border);
                graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, inner);

                graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2,
                    0xFFCBD5E1);
            }
        };
    }

    private Button createPillButton(Component label, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, label, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                boolean hovered = this.isHovered();
                int inner = hovered ? 0xFF1E3A5F : 0xFF152238;
                int border = hovered ? 0xFF00D4FF : 0xFF1E293B;

                graphics.fill(getX(), getY(), getX() + width, getY() + height, border);
                graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, inner);

                graphics.drawCenteredString(font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2, 0xFFE2E8F0);
            }
        };
    }
}
