// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public void addPlayer(ServerPlayer player) { players.add(player); }

    public void sendLevelInfo(ServerPlayer player, ServerLevel level) {
        // This prints one line here instead of sending packets; the game sends the border, time,
        // spawn position and weather.
        player.show("packet", "LevelInfo " + level.dimension().location() + " spawn=" + level.getSharedSpawnPos().toShortString());
    }

    public void sendPlayerPermissionLevel(ServerPlayer player) {
        player.show("packet", "PermissionLevel " + player.getPermissionLevel());
    }

    /** Players in the level are sent its border whenever it changes. */
    public void addWorldborderListener(ServerLevel level) {
        level.getWorldBorder().addListener((border, size) -> {
            for (ServerPlayer p : level.players()) p.connection.send(new ClientboundInitializeBorderPacket(border));
        });
    }

    @Override public String toString() { return "PlayerList" + players + " on " + server; }
}
