// Stand-in for DataFixerUpper's Pair: only what BondCraft and the Minecraft stand-ins call.
package com.mojang.datafixers.util;

import java.util.Objects;

/**
 * Lacks getSecond and toString, which DataFixerUpper's Pair has.
 */
public final class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() { return first; }

    @Override
    public boolean equals(Object other) {
        return other instanceof Pair<?, ?> pair && Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
    }

    @Override
    public int hashCode() { return Objects.hash(first, second); }
}
