// Stand-in for the host: optional lower and upper bounds for a number in a criterion.
package net.minecraft.advancements.predicates;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public interface MinMaxBounds {
    record Ints(Optional<Integer> min, Optional<Integer> max) implements MinMaxBounds {
        public static final Ints ANY = new Ints(Optional.empty(), Optional.empty());
        /**
         * Only the min/max object decodes here; the game also accepts a bare number.
         */
        public static final Codec<Ints> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("min").forGetter(Ints::min),
                Codec.INT.optionalFieldOf("max").forGetter(Ints::max)
        ).apply(i, Ints::new));

        public boolean matches(int value) {
            return min.map(m -> value >= m).orElse(true) && max.map(m -> value <= m).orElse(true);
        }
    }
}
