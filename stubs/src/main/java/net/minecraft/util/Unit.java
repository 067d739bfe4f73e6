// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: the one value of a ticket that carries none.
package net.minecraft.util;

public enum Unit { INSTANCE }
