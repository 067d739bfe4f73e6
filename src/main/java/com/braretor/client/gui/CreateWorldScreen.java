/*
 * A three-step client wizard that collects the settings for a new world, or for editing an
 * existing one, and sends them to the server as JSON. The step field selects which widgets init
 * builds. Every step change goes through rebuildWidgetsInternal, which drops all widgets and
 * rebuilds only those of the current step. Text typed on step 1 survives these rebuilds through
 * the cached string fields, which the box responders keep up to date. Mod and entity sub-screens
 * hand their results back through callbacks. saveWorld then cleans the name, seed and parent,
 * builds a WorldCreationSettings, sends it with Gson in a SaveWorldPayload and returns to the
 * parent screen.
 */
package com.braretor.client.gui;

import com.braretor.config.EntityConfig;
import com.braretor.config.OreGenerationConfig;
import com.braretor.config.WorldConfig;
import com.braretor.config.WorldCreationSettings;
import com.braretor.network.payload.SaveWorldPayload;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class CreateWorldScreen extends Screen {
    /**
     * Screen shown again by the step-1 back button and at the end of saveWorld.
     */
    private final Screen parent;
    /**
     * Null means create mode; non-null switches the title, locks the ID box, changes button labels
     * and sets the edit flag on the sent payload.
     */
    private final WorldConfig existing;

    // 3-State Wizard System
    private int step = 1; // 1 or 2 or 3

    // Text Boxes & Fields (Instantiated only on step 1)
    private EditBox nameBox;
    /**
     * These keep pointing at the last step-1 widgets after other steps rebuild the screen;
     * saveWorld reads them only when the matching cached string is empty.
     */
    private EditBox seedBox;
    private EditBox descBox;
    private EditBox parentBox;

    // Field values persisted during screen rebuilds
    private String cachedName = "";
    /**
     * Filled with an existing or random seed the first time step 1 is built, so it is rarely empty
     * by the time saveWorld runs.
     */
    private String cachedSeedStr = "";
    private String cachedDesc = "";
    private String cachedParent = "";

    // Configuration values
    private WorldCreationSettings.WorldType worldType = WorldCreationSettings.WorldType.DEFAULT;
    private WorldCreationSettings.DimensionType dimension = WorldCreationSettings.DimensionType.OVERWORLD;
    private String singleBiome = "minecraft:plains";
    private String flatPreset = "minecraft:classic_flat";
    /**
     * Starts null but both constructors fill it, either from the edited world or from
     * applyPresetLayers.
     */
    private WorldCreationSettings.FlatLayersConfig flatLayers = null;
    /**
     * In edit mode this is replaced by copy() of the existing world's ore config, if it has one.
     */
    private OreGenerationConfig oreConfig = OreGenerationConfig.createDefault();
    /**
     * An empty set counts as the default; the step-2 button then reads "Aucun (Défaut)" instead of
     * a count.
     */
    private Set<String> enabledMods = new HashSet<>();
    private EntityConfig entityConfig = EntityConfig.createDefault();

    /**
     * Stores the reference as given and does not rebuild; step-2 labels reflect it the next time
     * init runs, which also happens when this screen is shown again.
     */
    public void setFlatLayers(WorldCreationSettings.FlatLayersConfig config) {
        this.flatLayers = config;
    }

    /**
     * Replaces the whole ore config; the ore button label is recomputed on the next init.
     */
    public void setOreConfig(OreGenerationConfig config) {
        this.oreConfig = config;
    }

    /**
     * Matches by substring in a fixed order: tunnelers_dream, then redstone, then void, else
     * classic; null counts as classic. Each call builds a fresh config, so earlier layers are
     * discarded. Totals: tunnelers 1+230+5+1 = 237 blocks thick, redstone 1+3+52 = 56, classic
     * 1+2+1 = 4, void a single air layer.
     */
    public void applyPresetLayers(String preset) {
        if (preset == null)
            preset = "minecraft:classic_flat";
        flatLayers = new WorldCreationSettings.FlatLayersConfig();
        if (preset.contains("tunnelers_dream")) {
            flatLayers.biome = "minecraft:plains";
            flatLayers.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:bedrock", 1));
            flatLayers.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:stone", 230));
            flatLayers.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:dirt", 5));
            flatLayers.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:grass_block", 1));
        } else if (preset.contains("redstone")) {
            flatLayers.biome = "minecraft:desert";
            flatLayers.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:bedrock", 1));
            flatLayers.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:stone", 3));
            flatLayers.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:sandstone", 52));
        } else if (preset.contains("void")) {
            flatLayers.biome = "minecraft:the_void";
            flatLayers.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:air", 1));
        } else {
            flatLayers.biome = "minecraft:plains";
            flatLayers.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:bedrock", 1));
            flatLayers.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:dirt", 2));
            flatLayers.layers.add(new WorldCreationSettings.FlatLayersConfig.FlatLayer("minecraft:grass_block", 1));
        }
    }

    // Feature checkboxes
    private boolean genStructures = true;
    private boolean genVillages = true;
    private boolean genAncientCities = true;
    private boolean genMineshafts = true;
    private boolean genDungeons = true;
    private boolean genStrongholds = true;

    private boolean spawnAnimals = true;
    private boolean spawnMonsters = true;
    private boolean keepInventory = false;
    private boolean doDaylightCycle = true;

    /**
     * Create-mode constructor: no existing world, flat layers seeded from the classic preset.
     */
    public CreateWorldScreen(Screen parent) {
        super(Component.literal("Créer un Monde"));
        this.parent = parent;
        this.existing = null;
        applyPresetLayers(flatPreset);
    }

    /**
     * With a null existing this matches the create constructor; otherwise every field is loaded
     * from the world's settings before any widget exists.
     */
    public CreateWorldScreen(Screen parent, WorldConfig existing) {
        super(Component.literal(existing != null ? "Éditer un Monde" : "Créer un Monde"));
        this.parent = parent;
        this.existing = existing;

        if (existing != null) {
            // Setting the cached seed here stops step 1 from generating a random one.
            cachedName = existing.id;
            cachedSeedStr = String.valueOf(existing.seed);
            cachedDesc = existing.displayName != null ? existing.displayName : "";
            cachedParent = existing.parentId != null ? existing.parentId : "";

            worldType = existing.settings.worldType;
            dimension = existing.settings.dimension;
            singleBiome = existing.settings.singleBiome != null ? existing.settings.singleBiome : "minecraft:plains";
            flatPreset = existing.settings.flatPreset != null ? existing.settings.flatPreset : "minecraft:classic_flat";
            // Stored layers are kept by reference, while ore and entity configs below are taken
            // through copy().
            if (existing.settings.flatLayers != null) {
                flatLayers = existing.settings.flatLayers;
            } else {
                applyPresetLayers(flatPreset);
            }

            genStructures = existing.settings.generateStructures;
            genVillages = existing.settings.generateVillages;
            genAncientCities = existing.settings.generateAncientCities;
            genMineshafts = existing.settings.generateMineshafts;
            genDungeons = existing.settings.generateDungeons;
            genStrongholds = existing.settings.generateStrongholds;

            spawnAnimals = existing.settings.spawnAnimals;
            spawnMonsters = existing.settings.spawnMonsters;
            keepInventory = existing.settings.keepInventory;
            doDaylightCycle = existing.settings.doDaylightCycle;
            if (existing.settings.oreConfig != null) {
                oreConfig = existing.settings.oreConfig.copy();
            }
            if (existing.settings.enabledMods != null) {
                enabledMods = new HashSet<>(existing.settings.enabledMods);
            }
            if (existing.settings.entityConfig != null) {
                entityConfig = existing.settings.entityConfig.copy();
            }
        } else {
            applyPresetLayers(flatPreset);
        }
    }

    /**
     * Returning false keeps the game running in singleplayer while the wizard is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Overridden empty so no blur is drawn behind the wizard.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Default blur disabled
    }

    @Override
    protected void init() {
        // All widgets are placed relative to the centre, and init reruns on resize, so the layout
        // recenters.
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // Only the current step's branch runs, so exactly one step's widgets exist at a time.
        if (step == 1) {
            // Step 1: Name, Seed, Parent, and Description
            nameBox = new EditBox(this.font, centerX - 100, centerY - 70, 200, 20, Component.literal("Nom"));
            nameBox.setHint(Component.literal("mon_monde_pvp (a-z0-9_-)"));
            // In edit mode no responder is set, so cachedName keeps the existing ID and the locked
            // box cannot change it.
            if (existing != null) {
                nameBox.setValue(existing.id);
                nameBox.setEditable(false); // ID cannot be changed when editing
                nameBox.setTextColor(0xFF8A8A90); // grey out non-editable
            } else {
                // The default "mon_monde" is only shown: cachedName stays empty until the user
                // types, and saveWorld then falls back to nameBox, giving "mon_monde".
                nameBox.setValue(cachedName.isEmpty() ? "mon_monde" : cachedName);
                nameBox.setResponder(val -> cachedName = val);
            }
            this.addRenderableWidget(nameBox);

            // Seed input
            seedBox = new EditBox(this.font, centerX - 100, centerY - 30, 140, 20, Component.literal("Seed"));
            seedBox.setHint(Component.literal("Seed (vide = aléatoire)"));
            // A random seed from nextLong here can be 0, which saveWorld swaps for a fresh nonzero
            // seed.
            if (cachedSeedStr.isEmpty()) {
                cachedSeedStr = String.valueOf(existing != null ? existing.seed : ThreadLocalRandom.current().nextLong());
            }
            seedBox.setValue(cachedSeedStr);
            seedBox.setResponder(val -> cachedSeedStr = val);
            this.addRenderableWidget(seedBox);

            this.addRenderableWidget(Button.builder(Component.literal("🎲 Aléatoire"), button -> {
                // Zero is skipped because saveWorld treats a 0 seed as no seed.
                long rand = ThreadLocalRandom.current().nextLong();
                while (rand == 0) rand = ThreadLocalRandom.current().nextLong();
                cachedSeedStr = String.valueOf(rand);
                seedBox.setValue(cachedSeedStr);
            }).bounds(centerX + 45, centerY - 30, 55, 20).build());

            // Parent world input
            parentBox = new EditBox(this.font, centerX - 100, centerY + 0, 200, 20, Component.literal("Parent"));
            parentBox.setHint(Component.literal("Parent (optionnel, ex: survie_vip)"));
            parentBox.setValue(cachedParent);
            parentBox.setResponder(val -> cachedParent = val);
            this.addRenderableWidget(parentBox);

            descBox = new EditBox(this.font, centerX - 100, centerY + 28, 200, 20, Component.literal("Description"));
            descBox.setHint(Component.literal("Description (optionnel)"));
            descBox.setValue(cachedDesc);
            descBox.setResponder(val -> cachedDesc = val);
            this.addRenderableWidget(descBox);

            // The step change plus rebuild replaces these boxes; their text lives on in the cached
            // fields.
            this.addRenderableWidget(Button.builder(Component.literal(existing != null ? "Suivant → (Édition)" : "Suivant →"), button -> {
                step = 2;
                rebuildWidgetsInternal();
            }).bounds(centerX + 20, centerY + 58, 95, 20).build());

            this.addRenderableWidget(Button.builder(Component.literal("← Retour"), button -> {
                // Leaves without saving; nothing is sent.
                Minecraft.getInstance().setScreen(parent);
            }).bounds(centerX - 100, centerY + 58, 80, 20).build());

        } else if (step == 2) {
            // Step 2: Gen Settings
            this.addRenderableWidget(CycleButton.<WorldCreationSettings.WorldType>builder(val -> Component.literal(val.name()))
                    .withValues(WorldCreationSettings.WorldType.values())
                    .withInitialValue(worldType)
                    .create(centerX - 105, centerY - 72, 102, 20, Component.literal("Type"), (button, val) -> {
                        worldType = val;
                        // Switching to FLAT with no layers reloads the current preset. The rebuild
                        // is needed because the row at centerY + 24 depends on worldType.
                        if (worldType == WorldCreationSettings.WorldType.FLAT
                                && (flatLayers == null || flatLayers.layers.isEmpty())) {
                            applyPresetLayers(flatPreset);
                        }
                        rebuildWidgetsInternal();
                    }));

            this.addRenderableWidget(CycleButton.<WorldCreationSettings.DimensionType>builder(val -> Component.literal(val.name()))
                    .withValues(WorldCreationSettings.DimensionType.values())
                    .withInitialValue(dimension)
                    .create(centerX + 3, centerY - 72, 102, 20, Component.literal("Dim"), (button, val) -> {
                        // No rebuild here, since no widget depends on the dimension.
                        dimension = val;
                    }));

            // Mods config Button
            this.addRenderableWidget(Button.builder(Component.literal("🧩 Mods Actifs: " + (enabledMods.isEmpty() ? "Aucun (Défaut)" : enabledMods.size() + " activé(s)")), b -> {
                // The callback replaces the set and rebuilds, so the "activé(s)" count updates,
                // e.g. 3 mods gives "3 activé(s)".
                Minecraft.getInstance().setScreen(new ModConfigScreen(this, enabledMods, res -> {
                    this.enabledMods = res;
                    rebuildWidgetsInternal();
                }));
            }).bounds(centerX - 105, centerY - 48, 210, 20).build());

            // With a custom config the label counts enabled ores, e.g. 4 of 10 enabled gives
            // "Custom (4)".
            this.addRenderableWidget(Button.builder(Component.literal("⛏ Minerais: " + (oreConfig != null && !oreConfig.useDefault ? "Custom (" + oreConfig.ores.stream().filter(o -> o.enabled).count() + ")" : "Défaut (Vanilla)")), b -> {
                // No callback is passed; the ore screen receives this screen, the current config
                // object and the mod set.
                Minecraft.getInstance().setScreen(new OreConfigScreen(this, oreConfig, enabledMods));
            }).bounds(centerX - 105, centerY - 24, 210, 20).build());

            this.addRenderableWidget(Button.builder(Component.literal("👾 Entités: " + (entityConfig != null && !entityConfig.useDefault ? "Custom" : "Défaut")), b -> {
                Minecraft.getInstance().setScreen(new EntityConfigScreen(this, entityConfig, enabledMods, res -> {
                    this.entityConfig = res;
                    rebuildWidgetsInternal();
                }));
            }).bounds(centerX - 105, centerY + 0, 210, 20).build());

            // The third row depends on the type: FLAT shows the layer editor, SINGLE_BIOME a biome
            // text box, any other type the structure and village toggles.
            if (worldType == WorldCreationSettings.WorldType.FLAT) {
                this.addRenderableWidget(Button.builder(Component.literal(flatLayers != null && !flatLayers.layers.isEmpty() ? "▦ " + flatLayers.layers.size() + " Couches Flat (Config)" : "▦ Éditeur de Couches Flat"), b -> {
                    Minecraft.getInstance().setScreen(new FlatLayersEditorScreen(this, flatPreset, flatLayers));
                }).bounds(centerX - 105, centerY + 24, 210, 20).build());
            } else if (worldType == WorldCreationSettings.WorldType.SINGLE_BIOME) {
                // Local box: its text reaches singleBiome only through the responder and is saved
                // untrimmed.
                EditBox biomeBox = new EditBox(this.font, centerX - 105, centerY + 24, 210, 20, Component.literal("Biome"));
                biomeBox.setValue(singleBiome);
                biomeBox.setHint(Component.literal("minecraft:plains, desert..."));
                biomeBox.setResponder(val -> singleBiome = val);
                this.addRenderableWidget(biomeBox);
            } else {
                // Toggles flip their flag and relabel themselves in place, so no rebuild is
                // needed.
                this.addRenderableWidget(Button.builder(Component.literal(genStructures ? "☑ Structures: ON" : "☐ Structures: OFF"), button -> {
                    genStructures = !genStructures;
                    button.setMessage(Component.literal(genStructures ? "☑ Structures: ON" : "☐ Structures: OFF"));
                }).bounds(centerX - 105, centerY + 24, 102, 20).build());

                this.addRenderableWidget(Button.builder(Component.literal(genVillages ? "☑ Villages: ON" : "☐ Villages: OFF"), button -> {
                    genVillages = !genVillages;
                    button.setMessage(Component.literal(genVillages ? "☑ Villages: ON" : "☐ Villages: OFF"));
                }).bounds(centerX + 3, centerY + 24, 102, 20).build());
            }

            // Going back rebuilds step 1 from the cached strings, so typed values reappear.
            this.addRenderableWidget(Button.builder(Component.literal("← Retour"), button -> {
                step = 1;
                rebuildWidgetsInternal();
            }).bounds(centerX - 105, centerY + 54, 102, 20).build());

            this.addRenderableWidget(Button.builder(Component.literal("Suivant →"), button -> {
                step = 3;
                rebuildWidgetsInternal();
            }).bounds(centerX + 3, centerY + 54, 102, 20).build());

        } else if (step == 3) {
            // Step 3: Game Rules Settings
            this.addRenderableWidget(Button.builder(Component.literal(spawnAnimals ? "☑ Animaux: ON" : "☐ Animaux: OFF"), button -> {
                spawnAnimals = !spawnAnimals;
                button.setMessage(Component.literal(spawnAnimals ? "☑ Animaux: ON" : "☐ Animaux: OFF"));
            }).bounds(centerX - 105, centerY - 65, 102, 20).build());

            this.addRenderableWidget(Button.builder(Component.literal(spawnMonsters ? "☑ Monstres: ON" : "☐ Monstres: OFF"), button -> {
                spawnMonsters = !spawnMonsters;
                button.setMessage(Component.literal(spawnMonsters ? "☑ Monstres: ON" : "☐ Monstres: OFF"));
            }).bounds(centerX + 3, centerY - 65, 102, 20).build());

            this.addRenderableWidget(Button.builder(Component.literal(genDungeons ? "☑ Donjons: ON" : "☐ Donjons: OFF"), button -> {
                genDungeons = !genDungeons;
                button.setMessage(Component.literal(genDungeons ? "☑ Donjons: ON" : "☐ Donjons: OFF"));
            }).bounds(centerX - 105, centerY - 40, 102, 20).build());

            // The ON and OFF labels use different wording for the same flag.
            this.addRenderableWidget(Button.builder(Component.literal(genAncientCities ? "☑ Warden/Cités: ON" : "☐ Warden: OFF"), button -> {
                genAncientCities = !genAncientCities;
                button.setMessage(Component.literal(genAncientCities ? "☑ Warden/Cités: ON" : "☐ Warden: OFF"));
            }).bounds(centerX + 3, centerY - 40, 102, 20).build());

            this.addRenderableWidget(Button.builder(Component.literal(genMineshafts ? "☑ Mineshafts: ON" : "☐ Mineshafts: OFF"), button -> {
                genMineshafts = !genMineshafts;
                button.setMessage(Component.literal(genMineshafts ? "☑ Mineshafts: ON" : "☐ Mineshafts: OFF"));
            }).bounds(centerX - 105, centerY - 15, 102, 20).build());

            this.addRenderableWidget(Button.builder(Component.literal(genStrongholds ? "☑ Strongholds: ON" : "☐ Forteresse: OFF"), button -> {
                genStrongholds = !genStrongholds;
                button.setMessage(Component.literal(genStrongholds ? "☑ Strongholds: ON" : "☐ Forteresse: OFF"));
            }).bounds(centerX + 3, centerY - 15, 102, 20).build());

            this.addRenderableWidget(Button.builder(Component.literal(keepInventory ? "☑ KeepInventory: ON" : "☐ KeepInventory: OFF"), button -> {
                keepInventory = !keepInventory;
                button.setMessage(Component.literal(keepInventory ? "☑ KeepInventory: ON" : "☐ KeepInventory: OFF"));
            }).bounds(centerX - 105, centerY + 10, 102, 20).build());

            this.addRenderableWidget(Button.builder(Component.literal(doDaylightCycle ? "☑ Cycle Jour: ON" : "☐ Cycle Jour: OFF"), button -> {
                doDaylightCycle = !doDaylightCycle;
                button.setMessage(Component.literal(doDaylightCycle ? "☑ Cycle Jour: ON" : "☐ Cycle Jour: OFF"));
            }).bounds(centerX + 3, centerY + 10, 102, 20).build());

            // Back button
            this.addRenderableWidget(Button.builder(Component.literal("← Retour"), button -> {
                step = 2;
                rebuildWidgetsInternal();
            }).bounds(centerX - 105, centerY + 42, 90, 22).build());

            // Final creation button
            this.addRenderableWidget(Button.builder(Component.literal(existing != null ? "💾 SAUVEGARDER" : "✅ CRÉER LE MONDE"), button -> {
                // The only path that sends anything to the server.
                saveWorld();
            }).bounds(centerX - 5, centerY + 42, 115, 22).build());
        }
    }

    /**
     * Clearing first avoids duplicate widgets, since init adds them again; all setting fields are
     * untouched.
     */
    private void rebuildWidgetsInternal() {
        this.clearWidgets();
        this.init();
    }

    private void saveWorld() {
        // Name precedence: existing ID, then cachedName, then the step-1 box's text, else empty.
        String finalName = existing != null ? existing.id : (!cachedName.isEmpty() ? cachedName : (nameBox != null ? nameBox.getValue() : ""));
        // A blank name only prints a chat error and returns, so the wizard stays open.
        if (finalName == null || finalName.trim().isEmpty()) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(Component.literal("§cNom invalide !"));
            }
            return;
        }
        // Lowercases and turns each character outside a-z, 0-9, _ and - into _, e.g. "Mon Monde!"
        // becomes "mon_monde_".
        String cleanName = finalName.toLowerCase().replaceAll("[^a-z0-9_\\-]", "_");

        // Random seed if blank, invalid or "0"
        long finalSeed = 0;
        // Prefers the cached string and falls back to the seed box when it is empty.
        String seedToParse = !cachedSeedStr.isEmpty() ? cachedSeedStr.trim() : (seedBox != null ? seedBox.getValue().trim() : "");
        try {
            finalSeed = Long.parseLong(seedToParse);
            // 0 is rejected like unparsable text, so "", "abc" and "0" all end in the catch with a
            // random nonzero seed.
            if (finalSeed == 0) throw new NumberFormatException();
        } catch (Exception e) {
            long rand = ThreadLocalRandom.current().nextLong();
            while (rand == 0) rand = ThreadLocalRandom.current().nextLong();
            finalSeed = rand;
        }

        // Cleaned like the name; whitespace-only input trims to "" and becomes null below.
        String finalParent = !cachedParent.isEmpty() ? cachedParent.trim().toLowerCase().replaceAll("[^a-z0-9_\\-]", "_") : "";
        if (finalParent.isEmpty()) {
            finalParent = null;
        }

        // Without a description, the cleaned ID doubles as the display name.
        String finalDesc = !cachedDesc.isEmpty() ? cachedDesc : cleanName;

        WorldCreationSettings settings = new WorldCreationSettings();
        settings.id = cleanName;
        settings.displayName = finalDesc;
        settings.seed = finalSeed;
        // False because a concrete seed was always resolved above.
        settings.randomSeed = false;
        settings.parentId = finalParent;

        settings.worldType = worldType;
        settings.dimension = dimension;
        settings.singleBiome = singleBiome;
        settings.flatPreset = flatPreset;
        // Flat layers, ore and entity configs go in by reference; only the mod set is copied.
        settings.flatLayers = flatLayers;
        settings.oreConfig = oreConfig;
        settings.enabledMods = new HashSet<>(enabledMods);
        settings.entityConfig = entityConfig;

        settings.generateStructures = genStructures;
        settings.generateVillages = genVillages;
        settings.generateAncientCities = genAncientCities;
        settings.generateMineshafts = genMineshafts;
        settings.generateDungeons = genDungeons;
        settings.generateStrongholds = genStrongholds;

        settings.spawnAnimals = spawnAnimals;
        settings.spawnMonsters = spawnMonsters;
        settings.keepInventory = keepInventory;
        settings.doDaylightCycle = doDaylightCycle;

        try {
            // Any exception from serialization or sending lands in the catch and is shown in chat
            // instead.
            String json = new Gson().toJson(settings);
            boolean isEdit = existing != null;
            PacketDistributor.sendToServer(new SaveWorldPayload(json, isEdit));
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(Component.literal(isEdit ? "§7⏳ Modification et application..." : "§7⏳ Création du monde '" + cleanName + "'..."));
            }
        } catch (Exception e) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(Component.literal("§cErreur: " + e.getMessage()));
            }
        }

        // Reached on both success and error paths once the name check passes.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Opaque fill over the whole screen stands in for the disabled vanilla background.
        graphics.fill(0, 0, this.width, this.height, 0xFF0A0A0A);

        // The panel is inset 8 px left and right and 6 px top and bottom, hence width - 16 and
        // height - 12.
        int panelW = this.width - 16;
        int panelH = this.height - 12;
        int panelX = 8;
        int panelY = 6;

        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF1E1E21);
        graphics.renderOutline(panelX, panelY, panelW, panelH, 0xFF2F2F33);

        // 30 px header band; the title below sits at panelY + 11 inside it.
        graphics.fill(panelX, panelY, panelX + panelW, panelY + 30, 0xFF252529);
        String titleText = existing != null ? "Édition de Monde - " + existing.id + " - Étape " + step + "/3" : "Création de Monde - Étape " + step + "/3";
        graphics.drawCenteredString(this.font, titleText, this.width / 2, panelY + 11, 0xFFFFFFFF);

        if (step == 1) {
            // Drawn 15 px above the name box at centerY - 70; the parent label sits 15 px above
            // the parent box at centerY.
            graphics.drawString(this.font, existing != null ? "ID (non modifiable):" : "Nom du monde (ID interne):", this.width / 2 - 100, this.height / 2 - 85, 0xFF8A8A90, false);
            if (existing != null) {
                graphics.drawString(this.font, "Parent (sous-monde):", this.width / 2 - 100, this.height / 2 - 15, 0xFF8A8A90, false);
            }
        }

        // Called last so widgets draw over the custom panels.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty so any background pass through this method draws nothing over the custom panels.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Vanilla background rendering disabled
    }
}
