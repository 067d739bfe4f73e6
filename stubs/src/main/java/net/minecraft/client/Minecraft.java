// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the client, holding the local player, the open screen and the font.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    /** The window size in GUI units that every screen is laid out for. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static final Minecraft INSTANCE = new Minecraft();

    /** Null until a player is in a world. */
    public LocalPlayer player;
    /** The open screen, null when none is. */
    public Screen screen;
    public final Font font = new Font();
    /** The integrated server this client plays on (set by the start), null on a remote server. */
    public MinecraftServer singleplayerServer;

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    public boolean hasSingleplayerServer() { return singleplayerServer != null; }

    /** Opens a screen (null closes the open one); the one replaced is told by removed(). */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
