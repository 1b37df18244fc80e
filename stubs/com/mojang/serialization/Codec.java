// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Codec (built, never run here).
package com.mojang.serialization;

import java.util.function.Function;

public class Codec<A> {
    public static final Codec<Float> FLOAT = new Codec<>();

    public <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) { return new Codec<>(); }
}
