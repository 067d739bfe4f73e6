// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: sends a player's abilities to its client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

public class ClientboundPlayerAbilitiesPacket implements Packet<Object> {
    private final String abilities;

    public ClientboundPlayerAbilitiesPacket(Abilities abilities) { this.abilities = abilities.toString(); }

    @Override public String toString() { return "PlayerAbilities " + abilities; }
}
