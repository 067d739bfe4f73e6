// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): the body of a command.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    /** Runs the command; the returned number is handed back by {@code CommandDispatcher.execute}. */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
