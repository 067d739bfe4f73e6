/*
 * Adds the client-only key binding that opens the admin GUI. init puts the key registration on the
 * mod bus and the key handler on the game bus, and the handler opens the screen when the binding
 * reports a click.
 */
package com.braretor.client;

import com.braretor.client.gui.UnifiedAdminScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public class ClientEvents {

    /**
     * Defaults to the M key; players can rebind it under the mod's own controls category.
     */
    public static final KeyMapping OPEN_GUI = new KeyMapping(
            "key.braretor.open_gui",
            GLFW.GLFW_KEY_M,
            "key.categories.braretor"
    );

    /**
     * Called from the mod constructor only on the client, so the client screen classes are never
     * loaded on a server.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(ClientEvents::registerKeys);
        NeoForge.EVENT_BUS.addListener(ClientEvents::onKeyInput);
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_GUI);
    }

    private static void onKeyInput(InputEvent.Key event) {
        // consumeClick takes one queued press, so holding the key does not reopen the screen on
        // every key event.
        if (OPEN_GUI.consumeClick()) {
            Minecraft mc = Minecraft.getInstance();
            // With no player, for example in the main menu, there is no world to administer, so
            // nothing opens.
            if (mc.player == null) return;

            // Ouvre la GUI admin unifiée
            mc.setScreen(new UnifiedAdminScreen());
        }
    }
}
