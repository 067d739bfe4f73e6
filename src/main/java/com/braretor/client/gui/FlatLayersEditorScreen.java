/*
 * Edits the block layers and biome of a flat world on a screen that is not a pause screen, and
 * hands the result to a CreateWorldScreen parent when the user saves. The constructor copies the
 * layers from an existing config or loads a preset. It then stacks them upward from Y -64. Every
 * action that changes the list edits `layers` and then calls rebuild, which clears the widgets and
 * reruns init. So the widgets shown always come from the current list. render redraws labels and
 * stats with the same panel geometry as init, and saveAndClose copies the list into a new config.
 */
package com.braretor.client.gui;

import com.braretor.config.WorldCreationSettings;

import java.util.ArrayList;
import java.util.List;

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

public class FlatLayersEditorScreen extends Screen {

    private final Screen parent;
    private final String initialPreset;
    /**
     * Working copy of the layer stack, in order from bottom to top. Row widgets keep references to
     * these objects and change their fields directly, so this list is the only state that
     * saveAndClose and render read.
     */
    private final List<WorldCreationSettings.FlatLayersConfig.FlatLayer> layers = new ArrayList<>();
    /**
     * Kept in sync with the biome box through its responder. A preset also overwrites it, and the
     * next rebuild seeds the new box with that value.
     */
    private String biomeName = "minecraft:plains";
    private EditBox biomeBox;

    /**
     * Zero-based page index. It can point past the end after a delete or a preset change, so init
     * clamps it before it is used.
     */
    private int scrollPage = 0;
    /**
     * Drives paging in both init and render, and also fixes the footer height. The footer sits
     * below room for this many rows even when fewer are shown.
     */
    private static final int LAYERS_PER_PAGE = 5;

    public FlatLayersEditorScreen(Screen parent, String initialPreset, WorldCreationSettings.FlatLayersConfig config) {
        super(Component.literal("Éditeur de Couches Flat"));
        this.parent = parent;
        // A null preset falls back to classic flat. loadPreset calls toLowerCase, so it must never
        // receive null.
        this.initialPreset = initialPreset != null ? initialPreset : "minecraft:classic_flat";

        // Each layer is copied into a new FlatLayer, so edits here never touch the config that was
        // passed in. The config's biome is used only when it also supplied layers; otherwise the
        // preset sets the biome.
        if (config != null && config.layers != null && !config.layers.isEmpty()) {
            for (WorldCreationSettings.FlatLayersConfig.FlatLayer l : config.layers) {
                layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer(l.block, l.height, l.fromY, l.toY));
            }
            if (config.biome != null && !config.biome.isEmpty()) {
                this.biomeName = config.biome;
            }
        } else {
            loadPreset(this.initialPreset);
        }
        // Overwrites any fromY and toY that came from the config with ranges built from the
        // heights alone.
        recomputeBounds();
    }

    /**
     * Stacks the layers with no gaps from Y -64, each one height blocks tall. A height of zero or
     * less counts as 1 here, but the stored height is left as it is. For example, heights 1, 2, 1
     * give -64..-64, -63..-62 and -61..-61.
     */
    private void recomputeBounds() {
        int currentY = -64;
        for (WorldCreationSettings.FlatLayersConfig.FlatLayer layer : layers) {
            layer.fromY = currentY;
            int h = Math.max(1, layer.height);
            layer.toY = currentY + h - 1;
            currentY = layer.toY + 1;
        }
    }

    /**
     * Replaces the list and the biome with a built-in stack. It matches substrings of the
     * lowercased name in order, so any name containing "void" wins. A name that matches nothing
     * gets the classic stack. The bounds are written out by hand and already touch, e.g. stone 230
     * tall from -63 ends at -63+230-1 = 166.
     */
    private void loadPreset(String preset) {
        layers.clear();
        String lowerPreset = preset.toLowerCase();
        if (lowerPreset.contains("void")) {
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:air", 1, -64, -64));
            this.biomeName = "minecraft:the_void";
        } else if (lowerPreset.contains("tunnelers_dream")) {
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:bedrock", 1, -64, -64));
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:stone", 230, -63, 166));
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:dirt", 5, 167, 171));
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:grass_block", 1, 172, 172));
            this.biomeName = "minecraft:plains";
        } else if (lowerPreset.contains("redstone")) {
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:bedrock", 1, -64, -64));
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:stone", 3, -63, -61));
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:sandstone", 52, -60, -9));
            this.biomeName = "minecraft:desert";
        } else {
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:bedrock", 1, -64, -64));
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:dirt", 2, -63, -62));
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:grass_block", 1, -61, -61));
            this.biomeName = "minecraft:plains";
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty so no vanilla blur is drawn; render paints its own dimmed backdrop instead.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Fond transparent
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fond transparent
    }

    @Override
    protected void init() {
        // The panel keeps a 12-pixel margin on each side, is capped at 610 by 380, and is centred
        // on screen. For example, a screen 800 wide gives w = 610 and px = 95.
        int w = Math.min(this.width - 24, 610);
        int h = Math.min(this.height - 24, 380);
        int px = (this.width - w) / 2;
        int py = (this.height - h) / 2;

        // Bouton retour en haut (Gris Propre)
        addRenderableWidget(createGrayButton(Component.literal("← Retour"), b -> {
            // Goes back to the parent without saving any change.
            this.minecraft.setScreen(parent);
        }, px + 14, py + 8, 70, 20));

        // Fermer
        addRenderableWidget(createGrayButton(Component.literal("✕"), b -> {
            this.minecraft.setScreen(parent);
        }, px + w - 28, py + 8, 20, 20));

        // Biome
        int biomeY = py + 36;
        biomeBox = new EditBox(this.font, px + 60, biomeY, 170, 20, Component.literal("Biome"));
        // The default 32 characters would cut longer biome ids such as
        // minecraft:old_growth_spruce_taiga.
        biomeBox.setMaxLength(256);
        biomeBox.setValue(this.biomeName);
        // Stores the trimmed text on each keystroke, so biomeName survives a rebuild that
        // re-creates this box.
        biomeBox.setResponder(s -> this.biomeName = s.trim());
        addRenderableWidget(biomeBox);

        // Presets
        int presetX = px + 240;
        int presetW = 68;
        addRenderableWidget(createPillButton(Component.literal("Classique"), b -> {
            // Each preset button swaps the whole list. rebuild then re-creates the rows and the
            // biome box, and init clamps scrollPage if the new list has fewer pages.
            loadPreset("classic_flat");
            rebuild();
        }, presetX, biomeY, presetW, 20));

        addRenderableWidget(createPillButton(Component.literal("Mineur"), b -> {
            loadPreset("tunnelers_dream");
            rebuild();
        }, presetX + presetW + 4, biomeY, presetW, 20));

        addRenderableWidget(createPillButton(Component.literal("Redstone"), b -> {
            loadPreset("redstone");
            rebuild();
        }, presetX + (presetW + 4) * 2, biomeY, presetW, 20));

        addRenderableWidget(createPillButton(Component.literal("Vide"), b -> {
            loadPreset("void");
            rebuild();
        }, presetX + (presetW + 4) * 3, biomeY, 50, 20));

        // Couches
        int totalPages = Math.max(1, (int) Math.ceil(layers.size() / (double) LAYERS_PER_PAGE));
        if (scrollPage >= totalPages) scrollPage = totalPages - 1;
        if (scrollPage < 0) scrollPage = 0;

        // On page 1 with seven layers, startIdx is 5 and endIdx is 7, so two rows are drawn.
        int startIdx = scrollPage * LAYERS_PER_PAGE;
        int endIdx = Math.min(startIdx + LAYERS_PER_PAGE, layers.size());

        int layersY = biomeY + 32;

        for (int i = startIdx; i < endIdx; i++) {
            // The index is captured for the lambdas below. Every action that changes indices
            // (move, delete, add, preset, block pick) rebuilds the widgets, so a captured index
            // never outlives the layout it was made for.
            final int idx = i;
            WorldCreationSettings.FlatLayersConfig.FlatLayer layer = layers.get(idx);
            int rowIdx = i - startIdx;
            int rowY = layersY + (rowIdx * 28);

            // Sélecteur visuel
            String dispName = getBlockDisplayName(layer.block);
            addRenderableWidget(new Button(px + 75, rowY, 175, 22, Component.literal(dispName), b -> {
                // Opens the block picker with this screen as its parent. The callback writes the
                // chosen id into this layer and rebuilds so the button label shows the new name.
                Minecraft.getInstance().setScreen(new BlockSelectorDialog(FlatLayersEditorScreen.this, blockId -> {
                    layer.block = blockId;
                    rebuild();
                }));
            }, Button.DEFAULT_NARRATION) {
                @Override
                protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                    boolean hover = this.isHovered();
                    int innerColor = hover ? 0xFF1E293B : 0xFF141C2B;
                    int borderColor = hover ? 0xFF00D4FF : 0xFF334155;
                    g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);
                    g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerColor);

                    // Looks up the block on every frame. Air draws no icon, leaving only the
                    // label.
                    Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(layer.block));
                    if (b != null && b != Blocks.AIR) {
                        ItemStack stack = new ItemStack(b.asItem());
                        g.renderFakeItem(stack, this.getX() + 4, this.getY() + 3);
                    }
                    // The label starts 24 pixels in, after the 16-pixel icon, and is cut to width
                    // - 28 so it never runs past the border.
                    g.drawString(Minecraft.getInstance().font,
                            Minecraft.getInstance().font.plainSubstrByWidth(dispName, this.width - 28),
                            this.getX() + 24, this.getY() + 6, 0xFFFFFFFF, false);
                }
            });

            // De Y
            EditBox boxFrom = new EditBox(this.font, px + 295, rowY, 44, 20, Component.literal("De Y"));
            boxFrom.setValue(String.valueOf(layer.fromY));
            // Text that does not parse, such as a lone "-" while typing, is ignored and the last
            // good values stay. When the new fromY passes toY, toY is raised to match, and height
            // is worked out from the range. Layers next to this one are not shifted.
            boxFrom.setResponder(s -> {
                try {
                    layer.fromY = Integer.parseInt(s.trim());
                    if (layer.toY < layer.fromY) {
                        layer.toY = layer.fromY;
                    }
                    layer.height = Math.max(1, layer.toY - layer.fromY + 1);
                } catch (Exception ignored) {}
            });
            addRenderableWidget(boxFrom);

            // À Y
            EditBox boxTo = new EditBox(this.font, px + 375, rowY, 44, 20, Component.literal("À Y"));
            boxTo.setValue(String.valueOf(layer.toY));
            // A toY below fromY is clamped up to fromY. For example, fromY -63 with "-70" typed
            // gives toY -63 and height 1. The text in the box is not rewritten to show the clamped
            // value.
            boxTo.setResponder(s -> {
                try {
                    layer.toY = Integer.parseInt(s.trim());
                    if (layer.toY < layer.fromY) {
                        layer.toY = layer.fromY;
                    }
                    layer.height = Math.max(1, layer.toY - layer.fromY + 1);
                } catch (Exception ignored) {}
            });
            addRenderableWidget(boxTo);

            // Arrow Up
            if (idx > 0) {
                addRenderableWidget(createIconButton(Component.literal("▲"), b -> {
                    WorldCreationSettings.FlatLayersConfig.FlatLayer temp = layers.remove(idx);
                    layers.add(idx - 1, temp);
                    recomputeBounds();
                    rebuild();
                }, px + 430, rowY, 20, 20));
            }

            // Arrow Down
            if (idx < layers.size() - 1) {
                addRenderableWidget(createIconButton(Component.literal("▼"), b -> {
                    WorldCreationSettings.FlatLayersConfig.FlatLayer temp = layers.remove(idx);
                    layers.add(idx + 1, temp);
                    recomputeBounds();
                    rebuild();
                }, px + 454, rowY, 20, 20));
            }

            // Delete
            addRenderableWidget(createDangerButton(Component.literal("✕"), b -> {
                // Does nothing when only one layer is left, so this button can never empty the
                // list.
                if (layers.size() > 1) {
                    layers.remove(idx);
                    recomputeBounds();
                    rebuild();
                }
            }, px + 480, rowY, 22, 20));
        }

        // Actions footer
        int footerY = layersY + (LAYERS_PER_PAGE * 28) + 4;

        // Ajouter
        addRenderableWidget(createCyanButton(Component.literal("+ Ajouter une Couche"), b -> {
            // The new stone layer is one block thick, directly above the current top. Then the
            // view jumps to the last page: with six layers, (6 - 1) / 5 = 1, the second page.
            int prevTo = layers.isEmpty() ? -64 : layers.get(layers.size() - 1).toY;
            layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:stone", 1, prevTo + 1, prevTo + 1));
            scrollPage = (layers.size() - 1) / LAYERS_PER_PAGE;
            rebuild();
        }, px + 20, footerY, 160, 22));

        // Scroll nav
        if (totalPages > 1) {
            Button prev = createGrayButton(Component.literal("◀"), b -> {
                if (scrollPage > 0) {
                    scrollPage--;
                    rebuild();
                }
            }, px + w - 130, footerY, 24, 22);
            // The arrows are greyed out at either end, and the handlers check the bounds again
            // before changing the page.
            prev.active = scrollPage > 0;
            addRenderableWidget(prev);

            Button next = createGrayButton(Component.literal("▶"), b -> {
                if (scrollPage < totalPages - 1) {
                    scrollPage++;
                    rebuild();
                }
            }, px + w - 44, footerY, 24, 22);
            next.active = scrollPage < totalPages - 1;
            addRenderableWidget(next);
        }

        // Cancel & Save
        addRenderableWidget(createGrayButton(Component.literal("← Retour"), b -> {
            this.minecraft.setScreen(parent);
        }, px + 20, py + h - 30, 90, 22));

        // The only path that hands the edited layers back to the parent; the other buttons discard
        // them.
        addRenderableWidget(createCyanButton(Component.literal("💾 Sauvegarder les Couches"), b -> {
            saveAndClose();
        }, px + w - 200, py + h - 30, 180, 22));
    }

    /**
     * Returns the registry's display name when the id resolves to a block other than air.
     * Otherwise it returns the id with any "minecraft:" prefix removed, so "minecraft:air" shows
     * as "air". A null id returns the literal "minecraft:stone".
     */
    private String getBlockDisplayName(String blockId) {
        if (blockId == null) return "minecraft:stone";
        try {
            Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(blockId));
            if (b != null && b != Blocks.AIR) {
                return b.getName().getString();
            }
        } catch (Exception ignored) {}
        return blockId.replace("minecraft:", "");
    }

    private void saveAndClose() {
        WorldCreationSettings.FlatLayersConfig config = new WorldCreationSettings.FlatLayersConfig();
        // Prefers the text in the box when it is not blank, and falls back to biomeName when the
        // box is blank or not yet built.
        config.biome = biomeBox != null && !biomeBox.getValue().trim().isEmpty() ? biomeBox.getValue().trim() : biomeName;
        config.layers = new ArrayList<>();
        for (WorldCreationSettings.FlatLayersConfig.FlatLayer l : layers) {
            if (l.block != null && !l.block.trim().isEmpty()) {
                // Height is worked out from the Y range again rather than taken from the stored
                // field, so the ranges typed in the boxes decide what is saved. Layers with a
                // blank block id are dropped.
                int calculatedHeight = Math.max(1, l.toY - l.fromY + 1);
                config.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer(l.block.trim(), calculatedHeight, l.fromY, l.toY));
            }
        }
        // If no usable layer is left, the classic bedrock, dirt and grass stack is saved instead,
        // so the config never holds an empty list.
        if (config.layers.isEmpty()) {
            config.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:bedrock", 1, -64, -64));
            config.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:dirt", 2, -63, -62));
            config.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:grass_block", 1, -61, -61));
        }

        // Only a CreateWorldScreen parent receives the config. Any other parent is just shown
        // again, and the edits are lost.
        if (parent instanceof CreateWorldScreen cws) {
            cws.setFlatLayers(config);
        }
        minecraft.setScreen(parent);
    }

    /**
     * Removes every widget and lays them all out again from the current state. Focus is lost, and
     * each box is filled again from the layer fields, not from its old text.
     */
    private void rebuild() {
        this.clearWidgets();
        this.init();
    }

    /**
     * Uses the same panel and row positions as init. Changing one of them without the other puts
     * the labels out of line with the widgets.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fond assombri
        graphics.fill(0, 0, this.width, this.height, 0x8805080E);

        int w = Math.min(this.width - 24, 610);
        int h = Math.min(this.height - 24, 380);
        int px = (this.width - w) / 2;
        int py = (this.height - h) / 2;

        // Ombre et contour
        graphics.fill(px + 4, py + 4, px + w + 4, py + h + 4, 0x77000000);
        graphics.fill(px, py, px + w, py + h, 0xFF0E1420);
        graphics.renderOutline(px, py, w, h, 0xFF1E293B);
        graphics.fill(px + 2, py + 1, px + w - 2, py + 2, 0xFF00D4FF);

        graphics.drawString(this.font, "⚙ ÉDITEUR DE COUCHES FLAT (SÉLECTEUR & HAUTEURS DE -> À)", px + 90, py + 12, 0xFF00E5FF, false);

        graphics.drawString(this.font, "Biome :", px + 16, py + 42, 0xFFCBD5E1, false);

        int biomeY = py + 36;
        int layersY = biomeY + 32;

        // Reuses the scrollPage value that init already clamped. Paging here is not checked again.
        int totalPages = Math.max(1, (int) Math.ceil(layers.size() / (double) LAYERS_PER_PAGE));
        int startIdx = scrollPage * LAYERS_PER_PAGE;
        int endIdx = Math.min(startIdx + LAYERS_PER_PAGE, layers.size());

        for (int i = startIdx; i < endIdx; i++) {
            int rowIdx = i - startIdx;
            int rowY = layersY + (rowIdx * 28);
            // The first row is marked as the bottom and the last row as the top. With a single
            // layer, the bottom label wins because index 0 is checked first.
            String rowLabel = (i == 0) ? "#" + (i + 1) + " (Fond) :" : (i == layers.size() - 1) ? "#" + (i + 1) + " (Haut) :" : "#" + (i + 1) + " :";
            graphics.drawString(this.font, rowLabel, px + 14, rowY + 6, 0xFF94A3B8, false);
            
            graphics.drawString(this.font, "De Y:", px + 258, rowY + 6, 0xFFCBD5E1, false);
            graphics.drawString(this.font, "À Y:", px + 348, rowY + 6, 0xFFCBD5E1, false);
        }

        if (totalPages > 1) {
            int footerY = layersY + (LAYERS_PER_PAGE * 28) + 4;
            String pageStr = (scrollPage + 1) + " / " + totalPages;
            // Centred in the gap between the previous and next arrow buttons that init places on
            // the same footer line.
            graphics.drawCenteredString(this.font, pageStr, px + w - 87, footerY + 6, 0xFF94A3B8);
        }

        // Stats
        int totalHeight = 0;
        // Adds up each layer's own range, counting at least 1 per layer. Gaps or overlaps between
        // typed ranges are not taken into account.
        for (WorldCreationSettings.FlatLayersConfig.FlatLayer l : layers) totalHeight += Math.max(1, l.toY - l.fromY + 1);
        String stats = layers.size() + " couches  •  Hauteur totale: " + totalHeight + " blocs";
        graphics.drawString(this.font, stats, px + 120, py + h - 24, 0xFF38BDF8, false);

        // Called last so that the widgets draw on top of the panel and labels painted above.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    // =====================================================================
    // BOUTONS PERSONNALISÉS STYLE MODERNE
    // =====================================================================
    private Button createCyanButton(Component text, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, text, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean hover = this.isHovered();
                int innerColor = hover ? 0xFF0284C7 : 0xFF0369A1;
                int borderColor = hover ? 0xFF38BDF8 : 0xFF00D4FF;

                g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerColor);
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + 2, 0x40FFFFFF);

                g.drawCenteredString(FlatLayersEditorScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, 0xFFFFFFFF);
            }
        };
    }

    /**
     * Used for the back, close and page buttons, with muted text.
     */
    private Button createGrayButton(Component text, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, text, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean hover = this.isHovered();
                int innerColor = hover ? 0xFF334155 : 0xFF1E293B;
                int borderColor = hover ? 0xFF64748B : 0xFF334155;

                g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerColor);

                g.drawCenteredString(FlatLayersEditorScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, 0xFFCBD5E1);
            }
        };
    }

    /**
     * Used for the preset buttons; its border turns cyan on hover.
     */
    private Button createPillButton(Component text, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, text, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean hover = this.isHovered();
                int innerColor = hover ? 0xFF1E3A5F : 0xFF152238;
                int borderColor = hover ? 0xFF00D4FF : 0xFF1E293B;

                g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerColor);

                g.drawCenteredString(FlatLayersEditorScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, 0xFFE2E8F0);
            }
        };
    }

    /**
     * Used for the up and down arrows on each row.
     */
    private Button createIconButton(Component text, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, text, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean hover = this.isHovered();
                int innerColor = hover ? 0xFF334155 : 0xFF1A2333;
                int borderColor = hover ? 0xFF00D4FF : 0xFF243044;

                g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerColor);

                g.drawCenteredString(FlatLayersEditorScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, 0xFFE2E8F0);
            }
        };
    }

    /**
     * Used for the delete button on each row, in red tones.
     */
    private Button createDangerButton(Component text, Button.OnPress onPress, int x, int y, int w, int h) {
        return new Button(x, y, w, h, text, onPress, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean hover = this.isHovered();
                int innerColor = hover ? 0xFF5A2234 : 0xFF3A1822;
                int borderColor = hover ? 0xFFB91C1C : 0xFF8B2238;

                g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerColor);

                g.drawCenteredString(FlatLayersEditorScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, 0xFFFF6B81);
            }
        };
    }
}
