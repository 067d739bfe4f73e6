// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: who runs a command (a player, or the console).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** The source of a player's own commands. */
    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player.server, player, player.getPermissionLevel());
    }

    public MinecraftServer getServer() { return server; }

    /**
     * The player, or null. Typed as Player (the game answers a ServerPlayer) so that the mod's
     * {@code getPlayer() instanceof ServerPlayer p} test compiles on Java 17.
     */
    public net.minecraft.world.entity.player.Player getPlayer() { return player; }

    public boolean isPlayer() { return player != null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { tell(message.get().getString()); }

    public void sendFailure(Component message) { tell("§c" + message.getString()); }

    private void tell(String text) {
        if (player != null) player.sendSystemMessage(Component.literal(text));
        else System.out.println("[console] " + text.replaceAll("§.", ""));
    }
}
