// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: told when a world border changes.
package net.minecraft.world.level.border;

public interface BorderChangeListener {
    void onBorderSizeSet(WorldBorder border, double size);

    /** Copies every change onto another border. */
    class DelegateBorderChangeListener implements BorderChangeListener {
        private final WorldBorder worldBorder;

        public DelegateBorderChangeListener(WorldBorder worldBorder) { this.worldBorder = worldBorder; }

        @Override public void onBorderSizeSet(WorldBorder border, double size) { worldBorder.setSize(size); }
    }
}
