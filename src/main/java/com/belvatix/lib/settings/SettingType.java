package com.belvatix.lib.settings;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Something a setting can be: a number, a word, a colour, a list, and so on.
 *
 * @param <T> The type of value that this type represents
 */
public interface SettingType<T> {
    /** What a setting of this kind means. */
    enum Kind {
        BOOLEAN, INTEGER, DECIMAL, TEXT, COLOUR, CHOICE, LIST, CUSTOM
    }

    Kind kind();

    /** Build a value from the TOML it was saved as. */
    T fromToml(Object value) throws SettingException;

    /** The TOML representation. */
    Object toToml(T value);

    /** Bring a value back into shape. */
    default T correct(T value) {
        // Setting always calls this before check, so a type can clamp a value here and reject in
        // check only what stays invalid.
        return value;
    }

    /** What is wrong with {@code value}, or {@code null} when it is fine. */
    default @Nullable String check(T value) {
        return null;
    }

    /** The short lines under the type for a configuration screen. */
    default List<String> describe() {
        return List.of();
    }

    /** Which values the setting can be. Empty when there is no fixed list. */
    default List<T> choices() {
        return List.of();
    }

    /** The text shown for a value. */
    default String toText(T value) {
        return Toml.literal(toToml(value));
    }

    /** Parse the text someone typed, as a TOML value. */
    default T fromText(String text) throws SettingException {
        try {
            // Trimming stops surrounding whitespace from failing the parse. A parse error is
            // rethrown as SettingException, so callers handle one type.
            return fromToml(Toml.parseValue(text.trim()));
        } catch (Toml.ParseException e) {
            throw new SettingException(e.getMessage());
        }
    }

    /** Are these the same value? Used to work out what actually changed. */
    default boolean same(T a, T b) {
        // Override this for values without value equality, such as arrays. Otherwise apply and the
        // listeners see every new instance as a change.
        return a.equals(b);
    }
}
