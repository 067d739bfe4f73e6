/*
 * Holds the entity allow rules for a world and decides whether an entity id may appear.
 * isEntityAllowed first rejects entities from mods missing from the given set, then either allows
 * everything (useDefault) or applies the first rule matching the id. copy() gives independent rule
 * objects, and equals compares the flag plus the rule list in order.
 */
package com.braretor.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class EntityConfig {
    public boolean useDefault = true;
    public List<EntityRule> rules = new ArrayList<>();

    public static class EntityRule {
        public String entityId;
        public String modId;
        public String displayName;
        public String category;
        public boolean enabled = true;

        public EntityRule() {}

        public EntityRule(String entityId, String modId, String displayName, String category, boolean enabled) {
            this.entityId = entityId;
            this.modId = modId;
            this.displayName = displayName;
            this.category = category;
            this.enabled = enabled;
        }

        public EntityRule copy() {
            return new EntityRule(entityId, modId, displayName, category, enabled);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            EntityRule that = (EntityRule) o;
            // Equality ignores displayName and category, so two rules differing only in labels
            // count as equal.
            return enabled == that.enabled && Objects.equals(entityId, that.entityId) && Objects.equals(modId, that.modId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(entityId, modId, enabled);
        }
    }

    /**
     * The result has useDefault true and no rules, so it allows every entity whose mod is
     * installed.
     */
    public static EntityConfig createDefault() {
        EntityConfig config = new EntityConfig();
        config.useDefault = true;
        return config;
    }

    public boolean isEntityAllowed(String entityId, Set<String> installedMods) {
        if (entityId == null) return true;
        // The namespace is lowercased, so installedMods must hold lowercase ids. For example,
        // "MyMod:Zombie" gives "mymod", and an id without ':' counts as vanilla.
        String modId = entityId.contains(":") ? entityId.split(":")[0].toLowerCase() : "minecraft";
        
        // Exclusion si le mod n'est pas présent (Minecraft est toujours natif)
        if (!"minecraft".equalsIgnoreCase(modId) && (installedMods == null || !installedMods.contains(modId))) {
            return false;
        }

        if (useDefault) return true;
        for (EntityRule r : rules) {
            // The first matching rule wins, compared case-insensitively. Ids with no rule are
            // allowed.
            if (r.entityId.equalsIgnoreCase(entityId)) return r.enabled;
        }
        return true;
    }

    public EntityConfig copy() {
        EntityConfig c = new EntityConfig();
        c.useDefault = this.useDefault;
        for (EntityRule r : this.rules) {
            c.rules.add(r.copy());
        }
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntityConfig that = (EntityConfig) o;
        return useDefault == that.useDefault && Objects.equals(rules, that.rules);
    }

    @Override
    public int hashCode() {
        return Objects.hash(useDefault, rules);
    }
}
