// Stand-in for brigadier's RootCommandNode: the dispatcher's nameless, unrestricted root.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", source -> true, null);
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {
        // the root consumes no text
    }
}
