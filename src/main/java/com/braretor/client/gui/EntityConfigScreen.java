/*
 * A Minecraft client screen for editing a working entity config. The constructor merges the
 * entities discovered at load time with the enabled flags saved in the config, and the screen
 * shows them as pages of toggle rows, filtered by category and search text. All state lives in
 * fields: mode, rules, filtered view, query, category and page. Each button handler changes those
 * fields and calls init(), which clears and rebuilds every widget from them. Nothing reaches the
 * caller until saveAndClose writes the rules into the config and passes it to onSave, while
 * Annuler only returns to the parent screen.
 */
package com.braretor.client.gui;

import com.braretor.config.EntityConfig;
import com.braretor.config.EntityDiscovery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

@SuppressWarnings("null")
public class EntityConfigScreen extends Screen {
    /**
     * Screen restored by Retour, Annuler and Valider.
     */
    private final Screen parent;
    /**
     * Holds the result of config.copy(), or a default config when null is passed; saveAndClose
     * writes into this object and hands it to onSave.
     */
    private final EntityConfig config;
    /**
     * Compared against rule.modId.toLowerCase(), so entries must be lowercase. A null argument
     * becomes an empty set, which leaves only vanilla entities toggleable.
     */
    private final Set<String> enabledMods;
    /**
     * May be null; Valider then just closes the screen without reporting the config.
     */
    private final Consumer<EntityConfig> onSave;

    /**
     * While true, every entity row is inactive. The bulk check and uncheck buttons force it to
     * false.
     */
    private boolean useDefault = true;
    /**
     * Full merged list in discovery order. Row clicks and bulk buttons change these objects in
     * place.
     */
    private List<EntityConfig.EntityRule> rules = new ArrayList<>();
    /**
     * Result of toList(), holding the same rule objects as rules, so toggling a visible row also
     * changes rules.
     */
    private List<EntityConfig.EntityRule> filteredRules = new ArrayList<>();

    private EditBox searchBox;
    private String searchQuery = "";
    /**
     * Tous matches none of the category checks in applyFilter, so every rule passes.
     */
    private String currentCategoryFilter = "Tous";
    /**
     * Zero-based page index, kept in range by applyFilter.
     */
    private int currentPage = 0;

    public EntityConfigScreen(Screen parent, EntityConfig config, Set<String> enabledMods, Consumer<EntityConfig> onSave) {
        super(Component.literal("Configuration des Entités"));
        this.parent = parent;
        this.config = config != null ? config.copy() : EntityConfig.createDefault();
        this.enabledMods = enabledMods != null ? enabledMods : Set.of();
        this.onSave = onSave;

        this.useDefault = this.config.useDefault;

        // 1. Détecter toutes les entités chargées du jeu et mods
        List<EntityConfig.EntityRule> discovered = EntityDiscovery.discoverAllEntities();

        // 2. Fusionner avec la config sauvegardée
        if (this.config.rules != null && !this.config.rules.isEmpty()) {
            // Keyed by entityId, so a duplicate saved id keeps the last value. Saved rules whose
            // entity was not discovered are dropped, because only discovered rules are added
            // below.
            Map<String, Boolean> savedStates = new HashMap<>();
            for (EntityConfig.EntityRule rule : this.config.rules) {
                savedStates.put(rule.entityId, rule.enabled);
            }
            for (EntityConfig.EntityRule rule : discovered) {
                if (savedStates.containsKey(rule.entityId)) {
                    // Only the enabled flag comes from the saved config; name, category and mod id
                    // come from discovery.
                    rule.enabled = savedStates.get(rule.entityId);
                }
                this.rules.add(rule);
            }
        } else {
            this.rules.addAll(discovered);
        }

        // The maximum page size of 6 is used here; init reruns the filter with a page size derived
        // from the real screen height.
        applyFilter(6);
    }

    /**
     * Reserves 112 px for header, filters and footer, then allows 33 px per row (30 px button plus
     * 3 px gap). Example: panelH 380 gives 268 / 33 = 8, capped to 6; panelH 150 gives 38 / 33 =
     * 1, raised to 2.
     */
    private int getItemsPerPage(int panelH) {
        // Hauteur réservée à l'en-tête, aux filtres et au pied de page ; 33px par entrée
        int availableH = panelH - 28 - 80 - 4;
        return Math.max(2, Math.min(6, availableH / 33));
    }

    private void applyFilter() {
        // Must use the same panel height formula as init and render, or the page count will not
        // match the rows shown.
        int panelH = Math.min(this.height - 24, 380);
        applyFilter(getItemsPerPage(panelH));
    }

    private void applyFilter(int itemsPerPage) {
        // Lowercased and trimmed, so a query made only of spaces disables text filtering.
        String lower = searchQuery.toLowerCase().trim();
        filteredRules = rules.stream().filter(r -> {
            // Filtre par catégorie
            if ("Monstre".equals(currentCategoryFilter) && !r.category.equalsIgnoreCase("Monstre")) return false;
            if ("Animal".equals(currentCategoryFilter) && !r.category.equalsIgnoreCase("Animal")) return false;
            if ("Aquatique".equals(currentCategoryFilter) && !r.category.equalsIgnoreCase("Aquatique")) return false;
            if ("Mods".equals(currentCategoryFilter) && "minecraft".equalsIgnoreCase(r.modId)) return false;

            // Filtre par texte recherché
            if (!lower.isEmpty()) {
                // A rule matches if the query is a substring of its display name, entity id or mod
                // id.
                return r.displayName.toLowerCase().contains(lower) 
                    || r.entityId.toLowerCase().contains(lower)
                    || r.modId.toLowerCase().contains(lower);
            }
            return true;
        }).toList();

        // Assurer que la page courante existe bien après un filtrage
        int pagesCount = Math.max(1, (int) Math.ceil((double) filteredRules.size() / itemsPerPage));
        if (currentPage >= pagesCount) currentPage = pagesCount - 1;
        if (currentPage < 0) currentPage = 0;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    /**
     * Empty on purpose, so no blur is drawn; renderBackground supplies a translucent dark fill
     * instead.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xD00A0D14);
    }

    @Override
    protected void init() {
        // init runs again after every change, so old widgets must be removed first or duplicates
        // would pile up.
        this.clearWidgets();

        // Panel is capped at 630 by 380 with a 12 px margin and centered; render and applyFilter()
        // repeat this math.
        int panelW = Math.min(this.width - 24, 630);
        int panelH = Math.min(this.height - 24, 380);
        int x = (this.width - panelW) / 2;
        int y = (this.height - panelH) / 2;

        // 1. Header
        this.addRenderableWidget(createGrayButton(Component.literal("← Retour"), (b) -> saveAndClose(), x + 10, y + 8, 75, 20));

        // Champ de Recherche
        int searchW = 180;
        this.searchBox = new EditBox(this.font, x + panelW - searchW - 10, y + 8, searchW, 20, Component.literal(""));
        this.searchBox.setHint(Component.literal("⌕ Filtrer entité..."));
        // Restores the typed text, because each rebuild creates a new EditBox.
        this.searchBox.setValue(this.searchQuery);
        // Each keystroke returns to page 0, refilters with the panel height captured from this
        // init call, then rebuilds the widgets.
        this.searchBox.setResponder(val -> {
            this.searchQuery = val;
            this.currentPage = 0;
            applyFilter(getItemsPerPage(panelH));
            init(); // Update component list
        });
        this.addRenderableWidget(this.searchBox);

        // 2. Ligne de Mode & Actions globales
        int actionY = y + 32;
        
        var modeBtn = new Button(x + 12, actionY, 230, 22, 
                Component.literal(useDefault ? "☑ Mode: DÉFAUT (Vanilla standard)" : "👾 Mode: PERSONNALISÉ (Règles Custom)"),
                (b) -> {
                    // Only flips the mode; rule flags are kept, so custom choices return when
                    // leaving default mode.
                    useDefault = !useDefault;
                    init();
                }, 
                Button.DEFAULT_NARRATION) {
                @Override
                protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                    boolean hov = this.isHovered();
                    // Default mode uses the bright cyan fill and custom mode a dark navy one, each
                    // lighter on hover.
                    int innerColor = useDefault ? (hov ? 0xFF0284C7 : 0xFF0369A1) : (hov ? 0xFF1E3A5F : 0xFF142238); 
                    int borderColor = hov ? 0xFF38BDF8 : 0xFF00D4FF;
                    g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);
                    g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerColor);
                    g.drawCenteredString(EntityConfigScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, 0xFFFFFFFF);
                }
            };
        this.addRenderableWidget(modeBtn);

        this.addRenderableWidget(createCyanButton(Component.literal("☑ Tout Cocher"), (b) -> {
            // Switches to custom mode and sets every rule, including rules hidden by the filter or
            // belonging to unchecked mods.
            useDefault = false;
            for (EntityConfig.EntityRule r : rules) r.enabled = true;
            init();
        }, x + 248, actionY, 100, 22));

        this.addRenderableWidget(createGrayButton(Component.literal("☐ Tout Décocher"), (b) -> {
            useDefault = false;
            for (EntityConfig.EntityRule r : rules) r.enabled = false;
            init();
        }, x + 352, actionY, 110, 22));

        // 3. Filtres de Catégories (Pills)
        int catY = actionY + 26;
        int catW = 75;
        // Labels double as the filter values tested in applyFilter.
        String[] categories = {"Tous", "Monstre", "Animal", "Aquatique", "Mods"};
        for (int i = 0; i < categories.length; i++) {
            String cat = categories[i];
            // Selection is fixed when the pill is built; any category change calls init, so the
            // highlight stays current.
            boolean isSelected = this.currentCategoryFilter.equalsIgnoreCase(cat);
            this.addRenderableWidget(createPillButton(Component.literal(cat), isSelected, (b) -> {
                this.currentCategoryFilter = cat;
                this.currentPage = 0;
                applyFilter();
                init();
            }, x + 12 + (i * (catW + 6)), catY, catW, 18));
        }

        // 4. Listes paginées
        int itemsPerPage = getItemsPerPage(panelH);
        // Refilters with the real page size before slicing, which also pulls currentPage back in
        // range if the window shrank.
        applyFilter(itemsPerPage); // Refresh

        int totalPages = Math.max(1, (int) Math.ceil((double) filteredRules.size() / itemsPerPage));
        // Example: page 1 at 6 per page with 10 rules gives startIndex 6 and endIndex min(12, 10)
        // = 10, so four rows.
        int startIndex = currentPage * itemsPerPage;
        int endIndex = Math.min(startIndex + itemsPerPage, filteredRules.size());

        int listY = catY + 22;
        int itemH = 30;

        for (int i = startIndex; i < endIndex; i++) {
            EntityConfig.EntityRule rule = filteredRules.get(i);
            // 33 px row pitch, matching the per-row height in getItemsPerPage.
            int currentRuleY = listY + (i - startIndex) * (itemH + 3);

            // Vanilla entities always count as on; others need their lowercased mod id in
            // enabledMods. A blocked rule shows unchecked, but its stored enabled flag is kept.
            boolean isModOn = "minecraft".equalsIgnoreCase(rule.modId) || enabledMods.contains(rule.modId.toLowerCase());
            boolean isEffectiveEnabled = isModOn && rule.enabled;

            // The custom renderWidget draws its own label, so this message is not what appears on
            // screen.
            String nameTxt = (isEffectiveEnabled ? "☑ " : "☐ ") + rule.displayName;

            var btn = new Button(x + 12, currentRuleY, panelW - 24, itemH, Component.literal(nameTxt),
                (b) -> {
                    // Repeats the condition used for btn.active: clicks toggle only in custom mode
                    // for an enabled mod.
                    if (!useDefault && isModOn) {
                        rule.enabled = !rule.enabled;
                        init();
                    }
                }, 
                Button.DEFAULT_NARRATION) {
                @Override
                protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                    // No hover highlight on rows that cannot be toggled.
                    boolean hov = this.isHovered() && !useDefault && isModOn;
                    // Three looks: reddish for a blocked mod, brighter for enabled, dim for
                    // disabled.
                    int innerColor = !isModOn ? 0xFF181014 : (isEffectiveEnabled ? (hov ? 0xFF1E293B : 0xFF141C2B) : (hov ? 0xFF1A1C24 : 0xFF111319));
                    int borderColor = !isModOn ? 0xFF5A1E24 : (isEffectiveEnabled ? (hov ? 0xFF00D4FF : 0xFF334155) : 0xFF242630);
                    
                    g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);
                    g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerColor);

                    var font = Minecraft.getInstance().font;
                    int titleC = !isModOn ? 0xFF9E4852 : (isEffectiveEnabled ? 0xFFFFFFFF : 0xFF64748B);
                    g.drawString(font, (isEffectiveEnabled ? "☑ " : "☐ ") + rule.displayName, this.getX() + 10, this.getY() + 5, titleC, false);
                    
                    String detail = "[" + rule.category + "] " + rule.entityId;
                    g.drawString(font, detail, this.getX() + 28, this.getY() + 16, 0xFF64748B, false);

                    // Statut affiché à droite
                    if (!isModOn) {
                        String tag = "BLOQUÉ (Mod non coché)";
                        // Right-aligned with a 10 px margin by subtracting the measured text
                        // width.
                        int tW = font.width(tag);
                        g.drawString(font, tag, this.getX() + this.width - tW - 10, this.getY() + 10, 0xFFF87171, false);
                    } else if (useDefault) {
                        String tag = "DÉFAUT";
                        int tW = font.width(tag);
                        g.drawString(font, tag, this.getX() + this.width - tW - 10, this.getY() + 10, 0xFF38BDF8, false);
                    } else {
                        String tag = rule.enabled ? "AUTORISÉ" : "DÉSACTIVÉ";
                        int clr = rule.enabled ? 0xFF4ADE80 : 0xFF94A3B8;
                        int tW = font.width(tag);
                        g.drawString(font, tag, this.getX() + this.width - tW - 10, this.getY() + 10, clr, false);
                    }
                }
            };
            btn.active = !useDefault && isModOn;
            this.addRenderableWidget(btn);
        }

        // 5. Boutons de contrôle Pagination
        int pageY = y + panelH - 28;
        // The pager appears only with more than one page; render draws the page label between the
        // two buttons at x + 112.
        if (totalPages > 1) {
            this.addRenderableWidget(createGrayButton(Component.literal("◀ Préc."), (b) -> {
                if (currentPage > 0) {
                    currentPage--;
                    init();
                }
            }, x + 12, pageY, 65, 20));

            this.addRenderableWidget(createGrayButton(Component.literal("Suiv. ▶"), (b) -> {
                // totalPages is captured at build time, which holds because every filter change
                // rebuilds these buttons.
                if (currentPage < totalPages - 1) {
                    currentPage++;
                    init();
                }
            }, x + 145, pageY, 65, 20));
        }

        // Boutons de validation droit
        this.addRenderableWidget(createGrayButton(Component.literal("← Annuler"), (b) -> Minecraft.getInstance().setScreen(parent), x + panelW - 195, pageY, 85, 20));
        this.addRenderableWidget(createCyanButton(Component.literal("✓ Valider"), (b) -> saveAndClose(), x + panelW - 105, pageY, 95, 20));
    }

    private void saveAndClose() {
        // Writes every rule, not only the filtered ones. The list is refilled with rule.copy()
        // results rather than the screen's own rule objects.
        config.useDefault = this.useDefault;
        config.rules.clear();
        for (EntityConfig.EntityRule rule : rules) {
            config.rules.add(rule.copy());
        }

        if (onSave != null) {
            onSave.accept(config);
        }
        // Runs after onSave, so the callback receives the config before the parent screen returns.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: background, then panel, then text, with widgets drawn last by
        // super.render so they sit on top.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);

        int panelW = Math.min(this.width - 24, 630);
        int panelH = Math.min(this.height - 24, 380);
        int x = (this.width - panelW) / 2;
        int y = (this.height - panelH) / 2;

        // Conteneur premium
        graphics.fill(x, y, x + panelW, y + panelH, 0xFF141923);
        graphics.fill(x + 1, y + 1, x + panelW - 1, y + panelH - 1, 0xFF0D1017);

        // The count is the filtered count, so it changes with the search and category.
        String titleTxt = "👾 Gestion des Entités & Mobs (" + filteredRules.size() + " types)";
        graphics.drawString(this.font, titleTxt, x + 95, y + 12, 0xFFFFFFFF, false);

        // Indication de pagination courante si besoin
        int itemsPerPage = getItemsPerPage(panelH);
        // Same page math as init, so the label matches the pager buttons.
        int totalPages = Math.max(1, (int) Math.ceil((double) filteredRules.size() / itemsPerPage));
        if (totalPages > 1) {
            String pagesTxt = (currentPage + 1) + " / " + totalPages;
            graphics.drawCenteredString(this.font, pagesTxt, x + 112, y + panelH - 22, 0xFF94A3B8);
        }

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Two fills make a 1 px border: the outer fill in the border color, then an inner fill inset
     * by 1 px. Inactive buttons are dimmed and ignore hover.
     */
    private Button createCyanButton(Component text, Button.OnPress action, int x, int y, int w, int h) {
        return new Button(x, y, w, h, text, action, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean hov = this.isHovered() && this.active;
                int innerColor = !this.active ? 0xFF1A222D : (hov ? 0xFF0284C7 : 0xFF0369A1);
                int borderColor = !this.active ? 0xFF243040 : (hov ? 0xFF38BDF8 : 0xFF00D4FF);
                g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerColor);
                g.drawCenteredString(EntityConfigScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, this.active ? 0xFFFFFFFF : 0xFF64748B);
            }
        };
    }

    /**
     * Secondary style; label text brightens to white only while hovered and active.
     */
    private Button createGrayButton(Component text, Button.OnPress action, int x, int y, int w, int h) {
        return new Button(x, y, w, h, text, action, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean hov = this.isHovered() && this.active;
                int innerColor = !this.active ? 0xFF141720 : (hov ? 0xFF242A38 : 0xFF181C26);
                int borderColor = !this.active ? 0xFF1F2430 : (hov ? 0xFF475569 : 0xFF2D3748);
                g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerColor);
                g.drawCenteredString(EntityConfigScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, this.active ? (hov ? 0xFFFFFFFF : 0xFF94A3B8) : 0xFF64748B);
            }
        };
    }

    /**
     * The selected flag is fixed when the pill is built; selected pills ignore hover.
     */
    private Button createPillButton(Component text, boolean selected, Button.OnPress action, int x, int y, int w, int h) {
        return new Button(x, y, w, h, text, action, Button.DEFAULT_NARRATION) {
            @Override
            protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                boolean hov = this.isHovered();
                int innerColor = selected ? 0xFF0284C7 : (hov ? 0xFF1E293B : 0xFF141C2B);
                int borderColor = selected ? 0xFF38BDF8 : (hov ? 0xFF475569 : 0xFF283548);
                g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, borderColor);
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, innerColor);
                int txtC = selected ? 0xFFFFFFFF : (hov ? 0xFFE2E8F0 : 0xFF94A3B8);
                g.drawCenteredString(EntityConfigScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, txtC);
            }
        };
    }
}
