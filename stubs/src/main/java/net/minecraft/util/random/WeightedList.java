// Stand-in for the host: a list of values with weights to pick from.
package net.minecraft.util.random;

import java.util.List;

public record WeightedList<E>(List<E> values) {
    public static <E> WeightedList<E> of() { return new WeightedList<>(List.of()); }

    public static <E> WeightedList<E> of(E value) { return new WeightedList<>(List.of(value)); }
}
