// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the volume category of a sound.
package net.minecraft.sounds;

public enum SoundSource { MASTER, BLOCKS, PLAYERS, HOSTILE, NEUTRAL, AMBIENT }
