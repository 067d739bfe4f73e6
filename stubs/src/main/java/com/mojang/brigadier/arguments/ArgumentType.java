// Stand-in for brigadier (as used by Minecraft 1.21.1 / NeoForge 21.1): the type of a command argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Reads one value starting at the reader's cursor and leaves the cursor just after it.
     * On failure throws, with the error placed where the value starts.
     */
    T parse(StringReader reader) throws CommandSyntaxException;
}
