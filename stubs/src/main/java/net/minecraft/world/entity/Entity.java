// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: something with a type and a position in a level.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    protected Level level;
    private double x, y, z;
    private float yRot, xRot;
    public int tickCount;
    private boolean removed;
    protected UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void moveTo(double x, double y, double z) { setPos(x, y, z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public UUID getUUID() { return uuid; }

    /**
     * This is the plain registry path here, such as "zombie"; the game gives the custom name or
     * the type's translated description.
     */
    public Component getName() { return Component.literal(EntityType.getKey(type).getPath()); }

    public Set<String> getTags() { return tags; }

    /**
     * There is no cap here; the game refuses a new tag once an entity holds 1024.
     */
    public boolean addTag(String tag) { return tags.add(tag); }

    /** Marks the entity removed; its level drops it on the next tick. */
    public void discard() { removed = true; }

    public boolean isRemoved() { return removed; }

    public void sendSystemMessage(Component message) {}

    @Override public String toString() {
        return EntityType.getKey(type) + "[" + String.format("%.1f, %.1f, %.1f", x, y, z) + "]";
    }
}
