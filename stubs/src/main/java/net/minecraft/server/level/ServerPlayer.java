// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a player on the server. What the server sends it
// (chat, action bar, packets, particles, sounds) is printed to the console, one line each.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    public MinecraftServer getServer() { return server; }

    public int getPermissionLevel() { return permissionLevel; }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** Moves the player, into another level if needed; the chunk it lands in is loaded. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (target != level) {
            level.getEntities().remove(this);
            target.getEntities().add(this);
            setLevel(target);
        }
        moveTo(x, y, z, yRot, xRot);
        target.getChunkSource().getChunk(blockPosition());
    }

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        getAbilities().instabuild = type == GameType.CREATIVE;
        getAbilities().mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        show("packet", "GameEvent game mode = " + type.getName());
        return true;
    }

    @Override public void sendSystemMessage(Component message) { show("chat", message.getString()); }

    @Override public void displayClientMessage(Component message, boolean actionBar) {
        show(actionBar ? "action bar" : "chat", message.getString());
    }

    @Override public void playSound(SoundEvent sound, float volume, float pitch) { show("sound", sound.toString()); }

    /** Prints one thing sent to this player, without its § colour codes. */
    public void show(String kind, String text) {
        System.out.println("[" + kind + " → " + getName().getString() + "] " + text.replaceAll("§.", ""));
    }

    /**
     * One tick: PlayerTickEvent.Pre, then vanilla portal travel (standing in a nether or end portal
     * block posts EntityTravelToDimensionEvent and, unless it is cancelled, moves the player to the
     * Nether or the End), then PlayerTickEvent.Post.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        BlockState feet = level.getBlockState(blockPosition());
        var dest = feet.is(Blocks.NETHER_PORTAL) ? (level.dimension().equals(Level.NETHER) ? Level.OVERWORLD : Level.NETHER)
                : feet.is(Blocks.END_PORTAL) ? Level.END : null;
        ServerLevel target = dest == null ? null : server.getLevel(dest);
        if (target != null && !NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, dest)).isCanceled()) {
            double scale = dest.equals(Level.NETHER) ? 0.125 : dest.equals(Level.OVERWORLD) ? 8.0 : 1.0;
            int x = (int) Math.floor(getX() * scale), z = (int) Math.floor(getZ() * scale);
            teleportTo(target, x + 0.5, target.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z), z + 0.5, getYRot(), getXRot());
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
