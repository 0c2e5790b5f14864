// Stand-in for brigadier's ArgumentType: parses one argument's value from the command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads this argument at the reader's cursor; on failure throws with the cursor at the argument's start. */
    T parse(StringReader reader) throws CommandSyntaxException;
}
