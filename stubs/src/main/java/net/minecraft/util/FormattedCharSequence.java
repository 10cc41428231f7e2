// Stand-in for the host: a piece of text laid out for drawing (here: just its characters).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String getString();
}
