package com.belvatix.lib.settings;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * One settings file: header, version, keys, comments, sections, migrations, the
 * default layers, the read/write logic, and the bookkeeping around them
 * (batched edits, change events, sync with the server, change watching on disk).
 *
 * <h3>The default layer</h3>
 * <p>Files passed to {@link #bind} as defaults provide default values without
 * touching what a player set. On every read the saved values are what the file
 * holds, and anything the file does not pin falls back to the default layer,
 * whose bottom is the default the mod declared.
 */
public final class SettingsFile {
    static final Logger LOGGER = LogUtils.getLogger();

    /** The key used to write a file's version. */
    public static final String VERSION_KEY = "configVersion";

    /** How long a changed file must look the same (size and modification time)
     *  before it is read in. */
    public static final long DEBOUNCE_MILLIS = 500;

    private final String modId;
    private final String name;
    private final Scope scope;
    private final String fileName;
    private final int version;
    private final List<String> header;
    private final List<Setting<?>> settings;
    private final Map<String, Setting<?>> byPath;
    private final Map<String, List<String>> sectionComments;
    private final TreeMap<Integer, Consumer<Migration>> migrations;
    private final List<String> importFrom;
    private final String langPrefix;

    private final List<Consumer<Set<Setting<?>>>> listeners = new CopyOnWriteArrayList<>();

    private @Nullable Path primary;
    private @Nullable Path override;           // used instead of primary whenever it exists
    private List<Path> defaults = List.of();   // default layers, later ones taking precedence
    private List<Path> imports = List.of();

    private boolean startedUp;                 // true after the first read of this session

    // report from the last read
    private final List<String> problems = new ArrayList<>();
    private final List<String> migrated = new ArrayList<>();

    // signature of the watched files when last read or written, for change watching
    private String signature = "";
    private @Nullable String waitingSignature;
    private long waitingSince;

    // batching of edits: one write, one event
    private int batching;
    private boolean batchDirty;
    private final Set<Setting<?>> batchChanged = new LinkedHashSet<>();

    private SettingsFile(final Builder b) {
        this.modId = b.modId;
        this.name = b.name;
        this.scope = b.scope;
        this.fileName = b.fileName;
        this.version = b.version;
        this.header = List.copyOf(b.header);
        this.settings = List.copyOf(b.settings);

        final Map<String, Setting<?>> paths = new LinkedHashMap<>();
        for (final Setting<?> s : this.settings) {
            // Paths must be unique within a file, since lookups, reads and sync are all keyed by
            // path.
            if (paths.put(s.path(), s) != null) {
                throw new IllegalArgumentException("Setting " + s.path() + " is defined twice in " + name);
            }
            // Each setting points back at its file; copy() gives the copy fresh settings, so the
            // originals keep pointing here.
            s.file = this;
        }
        this.byPath = Collections.unmodifiableMap(paths);

        this.sectionComments = Map.copyOf(b.sectionComments);
        this.migrations = new TreeMap<>(b.migrations);
        this.importFrom = List.copyOf(b.importFrom);
        this.langPrefix = b.langPrefix;
    }

    /** A fresh, unbound copy of this file's definition. */
    public SettingsFile copy() {
        final Builder b = new Builder(modId, name, scope).fileName(fileName).version(version).langPrefix(langPrefix);
        b.header.addAll(header);
        b.sectionComments.putAll(sectionComments);
        b.migrations.putAll(migrations);
        b.importFrom.addAll(importFrom);
        for (final Setting<?> s : settings) {
            b.settings.add(s.copy());
        }
        return new SettingsFile(b);
    }

    public static Builder builder(final String modId, final String name, final Scope scope) {
        return new Builder(modId, name, scope);
    }

    public String id() { return modId + ":" + name; }

    public String modId() { return modId; }
    public String name() { return name; }
    public Scope scope() { return scope; }
    /** The base name of the `.toml` file on disk. */
    public String fileName() { return fileName; }
    public int version() { return version; }
    public List<Setting<?>> settings() { return settings; }
    public @Nullable Setting<?> setting(final String path) { return byPath.get(path); }

    /** The language key of a section's title. */
    public String sectionLangKey(final String section) { return langPrefix + "section." + section; }

    /** The language key of the whole file's title. */
    public String langKey() { return langPrefix + "file." + name; }

    public List<String> sectionComment(final String section) {
        return this.sectionComments.getOrDefault(section, List.of());
    }

    /** Called with the settings that changed, whenever something changes what
     *  this file holds. The set is never empty and cannot be modified. */
    public SettingsFile onChange(final Consumer<Set<Setting<?>>> listener) {
        this.listeners.add(listener);
        return this;
    }

    // --- binding -------------------------------------------------------------

    /**
     * Bind the file to disk.
     *
     * @param primary      where the file lives
     * @param override     used instead of {@code primary} whenever that file exists; may be {@code null}
     * @param defaults     the default layers, in order, later ones taking precedence;
     *                     an empty list is fine
     * @param importRoot   where the older files named by {@link Builder#importFrom} live; may be {@code null}
     */
    public synchronized SettingsFile bind(final Path primary, final @Nullable Path override,
            final List<Path> defaults, final @Nullable Path importRoot) {
        this.primary = primary;
        this.override = override;
        this.defaults = List.copyOf(defaults);

        final List<Path> resolved = new ArrayList<>();
        if (importRoot != null) {
            for (final String old : this.importFrom) {
                resolved.add(importRoot.resolve(old));
            }
        }
        this.imports = resolved;

        // An empty signature never matches a computed one, which always holds at least one ";", so
        // polling treats the files as changed until the next read or save.
        this.signature = "";
        this.waitingSignature = null;
        return this;
    }

    /** Whether the file has been bound to a place on disk. */
    public boolean isBound() { return this.primary != null; }

    /** The file being read and written: the override when it exists,
     *  otherwise the primary. */
    public @Nullable Path activePath() {
        // The override wins only while it exists as a regular file; otherwise reads and writes go
        // to the primary.
        if (this.override != null && Files.isRegularFile(this.override)) return this.override;
        return this.primary;
    }

    /** The default-layer files, in lookup order. */
    public List<Path> defaultsPaths() { return this.defaults; }

    /** What the last read had to tell the reader. Empty when all is well. */
    public synchronized List<String> problems() { return List.copyOf(this.problems); }

    /** What the last read imported or migrated. */
    public synchronized List<String> migrationLog() { return List.copyOf(this.migrated); }

    // --- read ---------------------------------------------------------------

    /**
     * Read the file: the default layers, then the values, both migrated and
     * validated. The first read of a session counts as startup. The file is
     * written back when it was missing, migrated, broken or held values that
     * had to be dropped; a broken file is backed up first.
     */
    public synchronized Set<Setting<?>> load(final Restart.Moment moment) {
        // Only the first read of a session, or the first after unload, counts as startup, whatever
        // moment the caller passes; later reads use the caller's moment.
        return read(this.startedUp ? moment : Restart.Moment.STARTUP, false);
    }

    /**
     * Re-read the file while running. Nothing is written; a file that cannot be
     * read keeps the values already loaded.
     *
     * @return The settings that changed in value.
     */
    public synchronized Set<Setting<?>> reloadFromDisk() { return read(Restart.Moment.LIVE, true); }

    private Set<Setting<?>> read(final Restart.Moment moment, final boolean live) {
        this.problems.clear();
        this.migrated.clear();
        final Path path = this.activePath();
        if (path == null) throw new IllegalStateException("Settings file " + this.id() + " is not bound to a place on disk");

        final Map<Setting<?>, Object> before = new LinkedHashMap<>();
        // Values before the read, so only settings whose value really moved end up in the returned
        // set and in the event.
        for (final Setting<?> s : this.settings) before.put(s, s.get());

        // 1. the default layers, when they exist
        final Map<Setting<?>, Object> packDefaults = new LinkedHashMap<>();
        for (final Path file : this.defaults) {
            if (!Files.isRegularFile(file)) continue;
            try {
                final var data = Toml.parse(Files.readString(file, StandardCharsets.UTF_8));
                // A defaults file is brought up to the current version in memory only. Its
                // migration log is thrown away, but a failed step still lands in the problems
                // list.
                this.migrate(data, versionOf(data), file, new ArrayList<>()); // migrated in memory only, never rewritten
                for (final Setting<?> s : this.settings) {
                    final Object raw = data.get(s.path());
                    if (raw == null) continue;
                    // Problems found in a defaults file are prefixed with that file's name, so
                    // they can be told apart from problems in the file itself.
                    final Object value = s.read(raw, text -> this.problems.add(file.getFileName() + ": " + text));
                    if (value != null) packDefaults.put(s, value);
                }
            } catch (final IOException | Toml.ParseException e) {
                this.problems.add(file + ": " + e.getMessage() + " (defaults file ignored)");
            }
        }

        // 2. the file itself, falling back to imports
        boolean save = false;
        boolean dropping = false; // something unreadable is about to be written away
        boolean legacy = false;   // the file predates versioning
        Path source = path;
        // With no file on disk, the first existing import stands in for it. The file is written
        // even when no import exists, so a missing file always comes back holding every key.
        if (!Files.isRegularFile(path)) {
            source = this.imports.stream().filter(Files::isRegularFile).findFirst().orElse(null);
            if (source != null) this.migrated.add("imported values from " + source);
            save = true; // there is a file to write
        }

        LinkedHashMap<String, Object> data;
        if (source == null) {
            data = new LinkedHashMap<>();
        } else {
            try {
                data = Toml.parse(Files.readString(source, StandardCharsets.UTF_8));
            } catch (final IOException | Toml.ParseException e) {
                // A live read never resets the file. The signature is remembered so the same
                // broken state is not read again on every poll, only once it changes again.
                if (live) {
                    // a broken edit in progress: keep what is in the game
                    this.problems.add(source + " cannot be read: " + e.getMessage() + " (keeping the current values)");
                    this.logProblems();
                    this.rememberSignature();
                    return Set.of();
                }
                // otherwise set the broken file aside and start afresh
                this.problems.add(source + " cannot be read: " + e.getMessage()
                        + " (saved a copy as " + backup(source).getFileName() + " and wrote the file afresh)");
                // The backup is made while the message is built, before the empty data replaces
                // what could not be parsed.
                data = new LinkedHashMap<>();
                save = true;
            }
        }

        // 3. migrations
        final int fileVersion = versionOf(data);
        // Migrations run only on data that came from a file. A missing file yields version 0 but
        // has nothing to migrate.
        if (source != null && fileVersion < this.version) {
            // Version 0 means the file had no version key at all, so it comes from before
            // versioning.
            legacy = fileVersion == 0;
            this.migrate(data, fileVersion, source, this.migrated);
            save = true;
        } else if (fileVersion > this.version) {
            // A newer file is still read key by key; unknown keys are reported, and step 6 keeps
            // it from being overwritten.
            this.problems.add(path.getFileName() + " is from a newer version (" + fileVersion + " > " + this.version + "); reading what it can");
        }

        // 4. roll values onto the settings; anything unknown or invalid is dropped
        for (final Setting<?> s : this.settings) {
            this.setPackDefault(s, packDefaults.get(s));
            // Removing each known key leaves only the unknown keys in the map after this loop.
            final Object raw = data.remove(s.path());
            final Object value = raw == null ? null : s.read(raw, this.problems::add);
            // A key that is present but gives no value is dropped. The file is rewritten, and a
            // backup is taken first.
            if (raw != null && value == null) { save = true; dropping = true; }
            // Files from before versioning go through pin, newer ones through pinExactly; what
            // each keeps is decided by the setting.
            if (legacy) {
                this.pinFollowing(s, value); // a file from before versioning
            } else {
                this.pinExactly(s, value);
            }
        }
        // Whatever is left was not claimed by any setting. The version key is not among these,
        // because versionOf has already removed it.
        for (final String unknown : data.keySet()) {
            this.problems.add(path.getFileName() + ": \"" + unknown + "\" is not a setting (removed)");
            save = true; dropping = true;
        }

        // 5. apply, collecting what changed and noting what waits
        final Set<Setting<?>> changed = new LinkedHashSet<>();
        // Set before apply, so later reads in this session use the caller's moment.
        this.startedUp = true;
        for (final Setting<?> s : this.settings) {
            s.apply(moment);
            if (!Objects.equals(before.get(s), s.get())) {
                changed.add(s);
            } else if (s.isPending()) {
                if (moment == Restart.Moment.LIVE) {
                    this.problems.add(s.path() + " changed; it takes effect "
                            + (s.restart() == Restart.GAME ? "after a restart" : "when a world loads"));
                }
            }
        }

        // 6. write the file back when needed; a file from a newer version is never saved over
        if (fileVersion > this.version) {
            // A file from a newer version is never written over, even when it held keys that were
            // dropped.
            save = false;
        }
        // The backup is taken only when something is really dropped on a startup read and the
        // source still exists. For an import the copy is made beside the import, while save writes
        // the active path.
        if (save && !live && dropping && source != null && Files.isRegularFile(source)) {
            this.problems.add(source.getFileName() + ": values or keys dropped (saved a copy as "
                    + backup(source).getFileName() + ")");
        }
        // Either way the signature ends up matching the disk, so this read or write does not
        // trigger a reload from polling.
        if (save && !live) this.save();
        else this.rememberSignature();

        for (final String line : this.migrated) LOGGER.info("Settings {}: {}", this.id(), line);
        this.logProblems();
        this.fire(changed);
        return changed;
    }

    private static int versionOf(final Map<String, Object> data) {
        // The key is removed so it is never reported as an unknown setting. A missing or
        // non-integer value counts as 0, and the value is clamped into int range: -5 gives 0,
        // 3000000000 gives Integer.MAX_VALUE.
        final Object raw = data.remove(VERSION_KEY);
        return raw instanceof final Long l ? (int) Math.max(0, Math.min(Integer.MAX_VALUE, l)) : 0;
    }

    private void migrate(final LinkedHashMap<String, Object> data, final int fileVersion, final Path from, final List<String> log) {
        // Runs every step whose target version is above the file's version, in ascending order. A
        // file at 2 with steps 2, 3 and 4 runs 3 then 4.
        for (final var step : this.migrations.tailMap(fileVersion, false).entrySet()) {
            // Every step gets its own Migration over the same map, so each step sees the result of
            // the steps before it.
            final Migration migration = new Migration(data);
            try {
                step.getValue().accept(migration);
            } catch (final RuntimeException e) {
                // A failing step is reported and the later steps still run on whatever the data
                // holds by then.
                this.problems.add(from.getFileName() + ": migration to version " + step.getKey() + " failed: " + e);
            }
            for (final String line : migration.log()) log.add(from.getFileName() + " (to version " + step.getKey() + "): " + line);
        }
    }

    // unchecked casts: each value was read by the setting's own type
    @SuppressWarnings("unchecked")
    private static <T> void setPackDefault(final Setting<T> s, final @Nullable Object value) {
        s.setPackDefault((T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T> void pinFollowing(final Setting<T> s, final @Nullable Object value) {
        s.pin((T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T> void pinExactly(final Setting<T> s, final @Nullable Object value) {
        s.pinExactly((T) value);
    }

    private void logProblems() {
        for (final String problem : this.problems) LOGGER.warn("Settings {}: {}", this.id(), problem);
    }

    /** Copies the file to the first free "{name}.bak" or "{name}.{n}.bak" beside it. */
    private static Path backup(final Path file) {
        // The names tried are "x.toml.bak", then "x.toml.1.bak", "x.toml.2.bak" and so on, until
        // one is free.
        Path target = file.resolveSibling(file.getFileName() + ".bak");
        int i = 1;
        while (Files.exists(target)) {
            target = file.resolveSibling(file.getFileName() + "." + i + ".bak");
            i++;
        }
        try {
            // A failed copy is only logged; the chosen name is still returned for the message.
            Files.copy(file, target);
        } catch (final IOException e) {
            LOGGER.error("Could not back up {}", file, e);
        }
        return target;
    }

    // --- writing ------------------------------------------------------------

    /** Save the active file (creating directories). Failures are logged, never thrown. */
    public synchronized void save() {
        final Path path = this.activePath();
        if (path == null) return;
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            // The temporary file sits beside the target, so the move stays on the same file system
            // and readers never see a half-written file where the move is atomic.
            final Path temp = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temp, this.write(), StandardCharsets.UTF_8);
            try {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (final AtomicMoveNotSupportedException e) {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (final IOException e) {
            LOGGER.error("Could not save settings {} to {}", this.id(), path, e);
        }
        // The signature is remembered even when saving failed.
        this.rememberSignature();
    }

    /** The complete canonical file, as {@link #save()} writes it. */
    public synchronized String write() {
        final StringBuilder out = new StringBuilder();
        for (final String line : this.header) out.append("# ").append(line).append('\n');
        out.append("# A line like \"#key = value\" follows the default. Remove its \"#\" and change the value to set it here.\n");
        // The version written is always this definition's version, whatever version was read.
        out.append(VERSION_KEY).append(" = ").append(this.version).append('\n');

        final List<String> sections = new ArrayList<>();
        // Sections are written in the order of their first setting.
        for (final Setting<?> s : this.settings) if (!sections.contains(s.section())) sections.add(s.section());
        // List.sort is stable, so only the top-level section "" moves to the front and the others
        // keep their order.
        sections.sort((a, b) -> a.isEmpty() == b.isEmpty() ? 0 : a.isEmpty() ? -1 : 1); // top level first

        for (final String section : sections) {
            if (!section.isEmpty()) {
                out.append('\n');
                for (final String line : this.sectionComment(section)) out.append("# ").append(line).append('\n');
                // The header is written bare when every character is a bare-key character or a
                // dot; otherwise the whole name is quoted.
                out.append('[').append(String.join(".", section.split("\\."))
                        .chars().allMatch(c -> Toml.isBareKeyChar((char) c) || c == '.') ? section : Toml.quote(section))
                        .append("]\n");
            }
            for (final Setting<?> s : this.settings) {
                if (s.section().equals(section)) writeSetting(out, s);
            }
        }
        return out.toString();
    }

    private static <T> void writeSetting(final StringBuilder out, final Setting<T> s) {
        out.append('\n');
        for (final String line : s.comment()) out.append("# ").append(line).append('\n');
        for (final String line : s.type().describe()) out.append("# ").append(line).append('\n');

        final T def = s.defaultValue();
        final String defText = Toml.literal(s.type().toToml(def));
        // When a defaults file supplies the default, both it and the built-in default are shown.
        if (s.packDefault() != null) {
            out.append("# Default: ").append(defText)
                    .append(" (from the modpack; built in: ")
                    .append(Toml.literal(s.type().toToml(s.builtInDefault())))
                    .append(")\n");
        } else {
            out.append("# Default: ").append(defText).append('\n');
        }
        if (s.restart() == Restart.GAME) out.append("# Takes effect after a restart\n");
        if (s.restart() == Restart.WORLD) out.append("# Takes effect when a world loads\n");

        final T pinned = s.pinned();
        // An unpinned setting is written as a commented-out line holding the default, so the file
        // keeps following the default.
        if (pinned != null) {
            out.append(Toml.key(s.key())).append(" = ").append(Toml.literal(s.type().toToml(pinned))).append('\n');
        } else {
            out.append('#').append(Toml.key(s.key())).append(" = ").append(defText).append('\n');
        }
    }

    // --- editing --------------------------------------------------------------

    /** Edit several values in one go: one write, fired once at the end. */
    public synchronized void batch(final Runnable edits) {
        this.batching++;
        try {
            edits.run();
        } finally {
            // Nested batches save and fire only when the outermost one ends. The finally block
            // makes sure that happens even when the edits throw.
            if (--this.batching == 0) {
                final boolean dirty = this.batchDirty;
                // A copy is taken because batchChanged is cleared before listeners run, and
                // listeners may start batches of their own.
                final Set<Setting<?>> changed = new LinkedHashSet<>(this.batchChanged);
                this.batchDirty = false;
                this.batchChanged.clear();
                if (dirty && this.isBound()) this.save();
                this.fire(changed);
            }
        }
    }

    synchronized <T> T edit(final Setting<T> s, final @Nullable T value) {
        // Remote settings hold the server's values and cannot be edited locally.
        if (s.isRemote()) {
            throw new IllegalStateException(s.path() + " is the server's setting; only the server can change it");
        }
        final T before = s.get();
        // Passing null unpins the setting, so it follows the default again.
        final T stored = value == null ? null : s.sanitize(value);
        s.pin(stored);
        s.apply(Restart.Moment.LIVE);
        if (this.batching > 0) {
            this.batchDirty = true;
            // Any edit marks the batch dirty, so the file is saved even when no value in effect
            // changed.
            if (!Objects.equals(before, s.get())) this.batchChanged.add(s);
            return s.stored();
        }
        if (this.isBound()) this.save();
        if (!Objects.equals(before, s.get())) this.fire(Set.of(s));
        else if (s.isPending()) {
            LOGGER.info("Settings {}: {} changed; it takes effect {}",
                    this.id(), s.path(), s.restart() == Restart.GAME ? "after a restart" : "when a world loads");
        }
        return s.stored();
    }

    // --- sync ----------------------------------------------------------------

    /** The longest encoded value that is sent to clients. */
    public static final int MAX_SYNCED_LENGTH = 10922;

    /** The current values, encoded, for sending to clients. A value too long is
     * left out (and logged): the client keeps its own value for it. */
    public synchronized Map<String, String> snapshot() {
        final Map<String, String> out = new LinkedHashMap<>();
        for (final Setting<?> s : this.settings) {
            final String encoded = s.encode();
            if (encoded.length() > MAX_SYNCED_LENGTH) {
                LOGGER.warn("Settings {}: {} is too long to send to clients ({} characters); they keep their own",
                        this.id(), s.path(), encoded.length());
                continue;
            }
            out.put(s.path(), encoded);
        }
        // A value longer than MAX_SYNCED_LENGTH is left out of the map.
        return out;
    }

    /** Values arriving from the server. */
    public synchronized void receive(final Map<String, String> values) {
        final List<String> bad = new ArrayList<>();
        final Set<Setting<?>> changed = new LinkedHashSet<>();
        for (final Setting<?> s : this.settings) {
            final Object before = s.get();
            // A setting the server did not send receives null.
            s.receive(values.get(s.path()), bad::add);
            if (!Objects.equals(before, s.get())) changed.add(s);
        }
        for (final String problem : bad) LOGGER.warn("Settings {} from the server: {}", this.id(), problem);
        this.fire(changed);
    }

    /** Drops the server's values from the remote settings. */
    public synchronized void clearRemote() {
        final Set<Setting<?>> changed = new LinkedHashSet<>();
        for (final Setting<?> s : this.settings) {
            if (!s.isRemote()) continue;
            final Object before = s.get();
            // Receiving null drops the server's value; problems are ignored here.
            s.receive(null, text -> {});
            if (!Objects.equals(before, s.get())) changed.add(s);
        }
        this.fire(changed);
    }

    /** Unload every setting and unbind the file. The next load counts as
     *  startup again. */
    public synchronized void unload() {
        final Set<Setting<?>> changed = new LinkedHashSet<>();
        for (final Setting<?> s : this.settings) {
            final Object before = s.get();
            s.unload();
            if (!Objects.equals(before, s.get())) changed.add(s);
        }
        // The default layers and imports stay as they were bound until the next bind. Loading
        // after unload throws until the file is bound again.
        this.primary = null;
        this.override = null;
        this.startedUp = false;
        this.fire(changed);
    }

    // --- pending restarts -----------------------------------------------------

    /** Settings whose new value waits for a restart (or a world load). */
    public List<Setting<?>> pending() {
        return this.settings.stream().filter(Setting::isPending).toList();
    }

    public synchronized Set<Setting<?>> worldLoaded() {
        final Set<Setting<?>> changed = new LinkedHashSet<>();
        // The setting's apply reports whether the world load changed its value.
        for (final Setting<?> s : this.settings) if (s.apply(Restart.Moment.WORLD_LOAD)) changed.add(s);
        this.fire(changed);
        return changed;
    }

    private void fire(final Set<Setting<?>> changed) {
        // Nothing is fired for an empty set, which keeps the promise made by onChange.
        if (changed.isEmpty()) return;
        // Listeners get a read-only view. A failing listener is logged and does not stop the
        // others or the global notification.
        final Set<Setting<?>> view = Collections.unmodifiableSet(changed);
        for (final Consumer<Set<Setting<?>>> listener : this.listeners) {
            try {
                listener.accept(view);
            } catch (final RuntimeException e) {
                LOGGER.error("A listener of settings {} failed", this.id(), e);
            }
        }
        // The global notification always comes after this file's own listeners.
        Settings.changed(this, view);
    }

    // --- change watching --------------------------------------------------------

    /**
     * Returns {@code true} when a change on disk has just been read in. The
     * watched files must have changed since they were last read or written,
     * and the new state must have looked the same for {@link #DEBOUNCE_MILLIS}.
     */
    public synchronized boolean pollDisk(final long nowMillis) {
        if (!this.isBound()) return false;
        final String now = this.currentSignature();
        // The files are back in the state last read or written, so any pending wait is cancelled.
        if (now.equals(this.signature)) { this.waitingSignature = null; return false; }
        // A state not seen before restarts the wait. Seen first at 1000, the same state polled at
        // 1400 waits, and at 1500 it is read in, since 500 ms have passed.
        if (!now.equals(this.waitingSignature)) {
            this.waitingSignature = now;
            this.waitingSince = nowMillis;
            return false;
        }
        if (nowMillis - this.waitingSince < DEBOUNCE_MILLIS) return false;

        this.waitingSignature = null;
        LOGGER.info("Settings {}: {} changed on disk, reloading", this.id(), this.activePath());
        // The live read remembers the new signature, so the same change is not read twice.
        this.reloadFromDisk();
        return true;
    }

    private void rememberSignature() {
        this.signature = this.currentSignature();
        this.waitingSignature = null;
    }

    /**
     * Each watched file adds "modified:size;", and a missing file adds only ";". One existing
     * default and a missing active file give "1000:512;;", so a file appearing or vanishing
     * changes the signature too.
     */
    private String currentSignature() {
        final StringBuilder out = new StringBuilder();
        final List<Path> watched = new ArrayList<>(this.defaults);
        // The active path is looked up again on every call, so an override that appears or
        // vanishes changes the signature.
        watched.add(this.activePath());
        for (final Path path : watched) {
            if (path == null) continue;
            try {
                if (Files.isRegularFile(path)) {
                    out.append(Files.getLastModifiedTime(path).toMillis()).append(':').append(Files.size(path));
                }
            } catch (final IOException ignored) {
                // gone or unreadable: contributes nothing
            }
            out.append(';');
        }
        return out.toString();
    }

    // --- builder ----------------------------------------------------------------

    /** Build a settings file: header, version, migrations, then sections of keyed settings. */
    public static final class Builder {
        /**
         * Names, sections and keys are kept to letters, digits, "_" and "-", so they can be
         * written as bare TOML keys.
         */
        private static final Pattern KEY = Pattern.compile("[A-Za-z0-9_-]+");

        private final String modId;
        private final String name;
        private final Scope scope;
        private String fileName;
        private int version = 1;
        private final List<String> header = new ArrayList<>();
        private final List<Setting<?>> settings = new ArrayList<>();
        private final Map<String, List<String>> sectionComments = new LinkedHashMap<>();
        private final Map<Integer, Consumer<Migration>> migrations = new TreeMap<>();
        private final List<String> importFrom = new ArrayList<>();
        private String langPrefix;

        private final List<String> sections = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();
        private @Nullable String lang;
        private Restart restart = Restart.NONE;

        private Builder(final String modId, final String name, final Scope scope) {
            if (!KEY.matcher(modId).matches() || !KEY.matcher(name).matches()) {
                throw new IllegalArgumentException("Bad settings file name " + modId + ":" + name);
            }
            this.modId = modId;
            this.name = name;
            this.scope = scope;
            // By default a mod "foo" with file "client" is stored as "foo-client.toml".
            this.fileName = modId + "-" + name + ".toml";
            this.langPrefix = modId + ".configuration.";
        }

        /** The base name of the `.toml` file on disk. Defaults to
         *  `"{modId}-{name}.toml"`. */
        public Builder fileName(final String fileName) { this.fileName = fileName; return this; }

        /** Lines at the very top of the file. */
        public Builder header(final String... lines) { this.header.addAll(List.of(lines)); return this; }

        /** The file's version; increase it whenever a migration is added. */
        public Builder version(final int version) {
            if (version < 1) throw new IllegalArgumentException("version < 1");
            this.version = version;
            return this;
        }

        /** Add the step that brings a file up to {@code toVersion}. */
        public Builder migrate(final int toVersion, final Consumer<Migration> steps) {
            // A second step for the same version replaces the first.
            this.migrations.put(toVersion, steps);
            return this;
        }

        /** Values to bring over from an older file name if the file does not exist. */
        public Builder importFrom(final String oldFileName) { this.importFrom.add(oldFileName); return this; }

        /** Where this file's language keys live. Defaults to {@code "{modId}.configuration."}. */
        public Builder langPrefix(final String prefix) { this.langPrefix = prefix; return this; }

        /** Start a section (nestable). */
        public Builder section(final String section, final String... comment) {
            if (!KEY.matcher(section).matches()) throw new IllegalArgumentException("Bad section name " + section);
            this.sections.add(section);
            // Comments are keyed by the full dotted path, such as "a.b"; opening the same section
            // again replaces them.
            this.sectionComments.put(String.join(".", this.sections), List.of(comment));
            return this;
        }

        /** End the current section. */
        public Builder endSection() {
            if (this.sections.isEmpty()) throw new IllegalStateException("No section to end");
            this.sections.removeLast();
            return this;
        }

        // --- the next setting takes its comment, its title key and its restart rule from here ---

        public Builder comment(final String... lines) { this.comment.addAll(List.of(lines)); return this; }

        /** The language key of the next setting's title; defaults to the path under the file's prefix. */
        public Builder lang(final String key) { this.lang = key; return this; }

        public Builder requiresRestart() { this.restart = Restart.GAME; return this; }

        public Builder requiresWorldReload() { this.restart = Restart.WORLD; return this; }

        /** Define a setting. */
        public <T> Setting<T> define(final String key, final SettingType<T> type, final T defaultValue) {
            if (!KEY.matcher(key).matches()) throw new IllegalArgumentException("Bad setting key " + key);
            // The version key is reserved even inside a section.
            if (key.equals(VERSION_KEY)) throw new IllegalArgumentException(VERSION_KEY + " is reserved");
            // Inside sections "client" then "hud", the key "scale" becomes "client.hud.scale".
            final String path = this.sections.isEmpty() ? key : String.join(".", this.sections) + "." + key;
            final Setting<T> setting = new Setting<>(path, type, defaultValue,
                    this.comment, this.lang != null ? this.lang : this.langPrefix + path, this.restart);
            this.settings.add(setting);
            // Comment, title key and restart rule apply only to the one setting defined next.
            this.comment.clear();
            this.lang = null;
            this.restart = Restart.NONE;
            return setting;
        }

        // --- one-liners for the common types, with validation ---

        public Setting<Boolean> bool(final String key, final boolean defaultValue) {
            return this.define(key, SettingTypes.BOOLEAN, defaultValue);
        }

        public Setting<Integer> integer(final String key, final int defaultValue, final int min, final int max) {
            return this.define(key, SettingTypes.integer(min, max), defaultValue);
        }

        public Setting<Long> longInteger(final String key, final long defaultValue, final long min, final long max) {
            return this.define(key, SettingTypes.longInteger(min, max), defaultValue);
        }

        public Setting<Double> decimal(final String key, final double defaultValue, final double min, final double max) {
            return this.define(key, SettingTypes.decimal(min, max), defaultValue);
        }

        public Setting<String> text(final String key, final String defaultValue) {
            return this.define(key, SettingTypes.TEXT, defaultValue);
        }

        public Setting<String> text(final String key, final String defaultValue, final String regex, final String description) {
            return this.define(key, SettingTypes.text(regex, description), defaultValue);
        }

        public Setting<Integer> colour(final String key, final int defaultArgb) {
            return this.define(key, SettingTypes.colour(true), defaultArgb);
        }

        public <E extends Enum<E>> Setting<E> choice(final String key, final E defaultValue) {
            // getDeclaringClass gives the enum type even for constants that have their own body.
            return this.define(key, SettingTypes.choice(defaultValue.getDeclaringClass()), defaultValue);
        }

        public <E> Setting<List<E>> list(final String key, final SettingType<E> element, final List<E> defaultValue) {
            return this.define(key, SettingTypes.list(element), defaultValue);
        }

        public SettingsFile build() {
            // Every section that was opened must be ended before the file is built.
            if (!this.sections.isEmpty()) throw new IllegalStateException("Section " + this.sections.getLast() + " was not ended");
            return new SettingsFile(this);
        }
    }
}
