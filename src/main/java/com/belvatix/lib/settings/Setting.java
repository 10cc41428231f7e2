package com.belvatix.lib.settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/**
 * One setting.
 *
 * <p>Every setting has a default. That means a setting that is missing from the file, has a value of the wrong
 * shape, or is out of its range always has something to use - reading a bad value only reports a problem.
 */
public final class Setting<T> implements Supplier<T> {
    private final String path;
    private final SettingType<T> type;
    private final T builtInDefault;
    private final List<String> comment;
    private final String langKey;
    private final Restart restart;

    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

    /** The file this setting is part of. */
    SettingsFile file;

    /**
     * The value changes take effect from. Can differ from {@link #stored()} when {@link #restart} is not
     * {@link Restart#NONE}.
     */
    private volatile T live;

    /** The server's value, while one is being mirrored. */
    private volatile @Nullable T remote;

    /** The default set by a content pack, if it has set one. */
    private volatile @Nullable T packDefault;

    /** A value written to the file itself. */
    private volatile @Nullable T pinned;

    Setting(String path, SettingType<T> type, T builtInDefault, List<String> comment, String langKey, Restart restart) {
        // The default is corrected before it is checked, so an out-of-range default is brought
        // into shape and only one that still fails check throws.
        T corrected = type.correct(builtInDefault);
        String problem = type.check(corrected);
        if (problem != null) {
            throw new IllegalArgumentException("Default of setting " + path + " is invalid: " + problem);
        }

        this.path = path;
        this.type = type;
        this.builtInDefault = corrected;
        this.comment = List.copyOf(comment);
        this.langKey = langKey;
        this.restart = restart;

        this.live = corrected;
    }

    /**
     * The value to use. While a server is being mirrored, its value is that value - a client cannot overrule it.
     */
    @Override
    public T get() {
        // Read the volatile field once so the null test and the returned value see the same value.
        T server = remote;
        return server != null ? server : live;
    }

    /** The live value on this machine, ignoring any value from a server. */
    public T localValue() {
        return live;
    }

    /** The value that will be written to the file when saved. */
    public T stored() {
        T pin = pinned;
        return pin != null ? pin : defaultValue();
    }

    /** The default that applies when the file does not pin a value: a content pack's, else the built-in one. */
    public T defaultValue() {
        T pack = packDefault;
        return pack != null ? pack : builtInDefault;
    }

    /** The default baked into the game. */
    public T builtInDefault() {
        return builtInDefault;
    }

    /** The default a content pack has applied, or {@code null}. */
    public @Nullable T packDefault() {
        return packDefault;
    }

    /** Does the file pin a value of its own? */
    public boolean isPinned() {
        return pinned != null;
    }

    /** Has the stored value been saved but not yet applied? */
    public boolean isPending() {
        return !type.same(stored(), live);
    }

    /** Is the value being taken from a server? */
    public boolean isRemote() {
        return remote != null;
    }

    /** Where it lives: {@code gui.fovScale}. */
    public String path() {
        return path;
    }

    /** The last part of the path. */
    public String key() {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? path : path.substring(dot + 1);
    }

    /** The section it lives in - {@code gui}. Empty for a top-level setting. */
    public String section() {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(0, dot);
    }

    public SettingType<T> type() {
        return type;
    }

    public List<String> comment() {
        return comment;
    }

    /** The translation key of its name. */
    public String langKey() {
        return langKey;
    }

    public Restart restart() {
        return restart;
    }

    /** The file it is part of. */
    public SettingsFile file() {
        return file;
    }

    /** Save a new value. {@code null} puts the default back. */
    public T set(T value) {
        return file.edit(this, value);
    }

    /** Put the file's default back. */
    public void reset() {
        file.edit(this, null);
    }

    /** Get told when the value changes. */
    public Setting<T> onChange(Listener<T> listener) {
        listeners.add(listener);
        return this;
    }

    /** Is {@code value} allowed? {@code null} when it is. */
    public @Nullable String problemWith(T value) {
        return type.check(type.correct(value));
    }

    /** A copy of this setting, not part of any file. */
    Setting<T> copy() {
        // The copy gets the corrected default, but no file, pins, pack default or listeners.
        return new Setting<>(path, type, builtInDefault, comment, langKey, restart);
    }

    /** Bring a value back into shape, or throw when it is not allowed. */
    T sanitize(T value) {
        T corrected = type.correct(value);
        String problem = type.check(corrected);
        if (problem != null) {
            throw new IllegalArgumentException(path + ": " + problem);
        }
        return corrected;
    }

    /**
     * Read a value out of a file. On bad input this reports the problem and returns {@code null}, so the
     * default is used instead.
     */
    @Nullable T read(Object raw, Consumer<String> problems) {
        T value;
        try {
            value = type.fromToml(raw);
        } catch (SettingException | RuntimeException e) {
            problems.accept(path + ": " + e.getMessage() + " (using the default)");
            return null;
        }

        T corrected = type.correct(value);

        // Correcting into range is only reported, and the corrected value is kept. Only a failed
        // check falls back to the default.
        if (!type.same(corrected, value)) {
            problems.accept(path + ": " + type.toText(value) + " is out of range, using " + type.toText(corrected));
        }

        String problem = type.check(corrected);
        if (problem != null) {
            problems.accept(path + ": " + problem + " (using the default)");
            return null;
        }

        return corrected;
    }

    /** Take on a content pack's default for this setting, or put the built-in one back. */
    void setPackDefault(@Nullable T value) {
        packDefault = value;
    }

    /** Record what to write. A value equal to the effective default is not a pin. */
    void pin(@Nullable T value) {
        // A value equal to the current default clears the pin, so the file keeps following the
        // default. With a default of 70, pin(70) leaves pinned null and stored() still gives 70.
        pinned = value != null && !type.same(value, defaultValue()) ? value : null;
    }

    /** Record what to write. The value is kept verbatim. */
    void pinExactly(@Nullable T value) {
        // Unlike pin, a value equal to the default is still kept as a pin.
        pinned = value;
    }

    @Nullable T pinned() {
        return pinned;
    }

    /** Bring the live value in line with what is stored, if this setting applies at {@code moment}. Returns whether it did. */
    boolean apply(Restart.Moment moment) {
        if (!restart.appliesAt(moment)) {
            return false;
        }

        // Nothing fires and false is returned when live already matches the stored value.
        if (type.same(live, stored())) {
            return false;
        }

        // Listeners compare what get() shows, so while a server value is mirrored, moving live to
        // the stored value fires nothing.
        T before = get();
        live = stored();
        fireIfChanged(before);

        return true;
    }

    /** Drop every value this setting took at runtime, and go back to its built-in default. */
    void unload() {
        T before = get();

        pinned = null;
        packDefault = null;
        remote = null;
        live = builtInDefault;

        fireIfChanged(before);
    }

    /** The live value, as TOML. */
    String encode() {
        // This sends the live value, not the stored one and not any value mirrored from a server.
        return Toml.literal(type.toToml(live));
    }

    /**
     * Adopt a value a server has sent, or forget one it had. Bad input uses the built-in default - a sender cannot
     * make a client break.
     */
    void receive(@Nullable String encoded, Consumer<String> problems) {
        T before = get();

        if (encoded == null) {
            remote = null;
        } else {
            try {
                T value = read(Toml.parseValue(encoded), problems);
                // A bad value from the server still overrules the local one, using the built-in
                // default, not the client's own value.
                remote = value != null ? value : builtInDefault;
            } catch (Toml.ParseException e) {
                problems.accept(path + ": the server sent " + encoded + ": " + e.getMessage());
                remote = builtInDefault;
            }
        }

        fireIfChanged(before);
    }

    void fireIfChanged(T before) {
        T now = get();
        if (type.same(before, now)) {
            return;
        }

        // The copy-on-write list lets listeners be added while firing. A failing listener is
        // logged and the rest still run.
        for (Listener<T> listener : listeners) {
            try {
                listener.changed(before, now);
            } catch (RuntimeException e) {
                SettingsFile.LOGGER.error("A listener of setting {} failed", path, e);
            }
        }
    }

    @Override
    public String toString() {
        return path + " = " + type.toText(get());
    }

    /**
     * Told every time the value changes, with both old and new value.
     */
    @FunctionalInterface
    public interface Listener<T> {
        /**
         * @param before Previous value
         * @param after  New value
         */
        void changed(T before, T after);
    }
}
