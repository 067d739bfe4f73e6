// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a level's boolean game rules.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = new Key<>("doMobSpawning", true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory", false);

    private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends BooleanValue> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> new BooleanValue(k.id, k.defaultValue));
    }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) { this.id = id; this.defaultValue = defaultValue; }

        @Override public String toString() { return id; }
    }

    public static class BooleanValue {
        private final String id;
        private boolean value;

        BooleanValue(String id, boolean value) { this.id = id; this.value = value; }

        public boolean get() { return value; }

        /**
         * The server is ignored and no change callback runs, unlike Minecraft, which notifies the
         * rule's listener through the server.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }

        @Override public String toString() { return id + "=" + value; }
    }
}
