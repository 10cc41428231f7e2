package com.belvatix.lib.settings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;

/**
 * The registry of every {@linkplain SettingsFile settings file}, and the lifecycle hooks that
 * bind, load and poll them.
 *
 * @see SettingsFile
 * @see Scope
 */
public final class Settings {

	/**
	 * Copy-on-write lists let ticks, lookups and listener calls iterate without the lock, while
	 * register and unregister synchronize.
	 */
	private static final List<SettingsFile> FILES = new CopyOnWriteArrayList<>();
	private static final List<BiConsumer<SettingsFile, Set<Setting<?>>>> CHANGE_LISTENERS = new CopyOnWriteArrayList<>();

	/** The running server's world folder, while there is one - server files read their overrides from it. */
	private static @Nullable Path worldDir;
	/** The key of the world joined on the client, while there is one - per-world files are bound under it. */
	private static @Nullable String worldKey;

	/**
	 * Adds a {@link SettingsFile} and binds it to its standard location. An id may be registered only
	 * once; client-only files are not bound outside the client.
	 */
	public static synchronized SettingsFile register(SettingsFile file) {
		// The duplicate check runs under the class lock, so two concurrent registrations of one id
		// cannot both pass.
		for (SettingsFile other : FILES) if (other.id().equals(file.id())) throw new IllegalArgumentException("Settings file " + file.id() + " is registered twice");
		FILES.add(file);
		// Reads as "already bound, or client-only while not on the client"; such files are stored
		// but never rebound here.
		if (file.isBound() || file.scope().clientOnly() && !isClient()) return file;
		switch (file.scope()) {
			case CLIENT, COMMON -> bindStandard(file, null).load(Restart.Moment.STARTUP);
			// This uses the world override if a server is already running; otherwise
			// serverStarting rebinds the file later.
			case SERVER -> bindStandard(file, worldDir).load(Restart.Moment.STARTUP);
			case CLIENT_PER_WORLD -> {
				// With no world joined yet, the file stays unbound until worldJoined.
				if (worldKey != null) bindPerWorld(file, worldKey).load(Restart.Moment.STARTUP);
			}
			default -> {
			}
		}
		return file;
	}

	/** Forgets a file; {@code true} if it was registered. */
	public static synchronized boolean unregister(SettingsFile file) {
		return FILES.remove(file);
	}

	public static List<SettingsFile> files() {
		return List.copyOf(FILES);
	}

	public static List<SettingsFile> files(Scope scope) {
		return FILES.stream().filter(f -> f.scope() == scope).toList();
	}

	/** The file with this id, else {@code null}. */
	public static @Nullable SettingsFile file(String id) {
		for (SettingsFile file : FILES) if (file.id().equals(id)) return file;
		return null;
	}

	/** Every registered file's settings that are waiting on a restart. */
	public static List<Setting<?>> pending() {
		List<Setting<?>> out = new ArrayList<>();
		for (SettingsFile file : FILES) out.addAll(file.pending());
		return out;
	}

	/** Watches for a change to <em>any</em> registered file's settings. */
	public static void onAnyChange(BiConsumer<SettingsFile, Set<Setting<?>>> listener) {
		CHANGE_LISTENERS.add(listener);
	}

	static void changed(SettingsFile file, Set<Setting<?>> changed) {
		// Changes from a file that has since been unregistered are not broadcast.
		if (!FILES.contains(file)) return;
		for (BiConsumer<SettingsFile, Set<Setting<?>>> listener : CHANGE_LISTENERS) listener.accept(file, changed);
	}

	/** The game's configuration directory. */
	public static Path configDir() {
		return FMLPaths.CONFIGDIR.get();
	}

	/** The game's own directory, which holds the shared {@code defaultconfigs/} folder. */
	public static Path gameDir() {
		return FMLPaths.GAMEDIR.get();
	}

	/** {@link SettingsFile#fileName()} without any leading folders. */
	private static String baseName(SettingsFile file) {
		String name = file.fileName();
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return slash < 0 ? name : name.substring(slash + 1);
	}

	/**
	 * The places a default may be read from for this file: the shared {@code defaultconfigs/} folder,
	 * under {@link SettingsFile#fileName()} as it is, then a {@code defaults/} folder in the mod's own
	 * config folder, under the file's base name.
	 */
	public static List<Path> defaultsFor(SettingsFile file) {
		return List.of(
				gameDir().resolve("defaultconfigs").resolve(file.fileName()),
				configDir().resolve(file.modId()).resolve("defaults").resolve(baseName(file)));
	}

	private static SettingsFile bindStandard(SettingsFile file, @Nullable Path world) {
		// The override keeps the file's full name, folders included, under the world's
		// serverconfig/.
		Path override = world == null ? null : world.resolve("serverconfig").resolve(file.fileName());
		return file.bind(configDir().resolve(file.fileName()), override, defaultsFor(file), configDir());
	}

	private static SettingsFile bindPerWorld(SettingsFile file, String key) {
		// For example <config>/<modId>/worlds/sp_My World/<base name>; a per-world file has no
		// override.
		return file.bind(configDir().resolve(file.modId()).resolve("worlds").resolve(key).resolve(baseName(file)), null, defaultsFor(file), null);
	}

	/**
	 * The folder name for a {@link Scope#CLIENT_PER_WORLD} file: singleplayer and multiplayer worlds
	 * kept apart, odd characters tidied away.
	 */
	public static String worldKey(boolean singleplayer, String name) {
		String clean = name.replaceAll("[^A-Za-z0-9 ._-]", "_").trim();
		// A name left empty or made only of dots becomes "_", so the key can never be "." or "..".
		// For example, worldKey(false, "..") gives "mp__".
		if (clean.isEmpty() || clean.chars().allMatch(c -> c == '.')) clean = "_";
		return (singleplayer ? "sp_" : "mp_") + clean;
	}

	private static boolean isClient() {
		try {
			return FMLEnvironment.getDist().isClient();
		} catch (RuntimeException e) {
			// If the loader environment cannot be asked, this counts as not the client.
			return false;
		}
	}

	// ---- lifecycle ----

	/**
	 * A server is starting on this world folder: server files are rebound with the world's
	 * {@code serverconfig/} overrides and reloaded, common files are told a world has loaded.
	 */
	public static synchronized void serverStarting(Path world) {
		// Set before rebinding, so a file registered while this server runs also gets the
		// override.
		worldDir = world;
		for (SettingsFile file : FILES) {
			if (file.scope() == Scope.SERVER) bindStandard(file, world).load(Restart.Moment.WORLD_LOAD);
			else if (file.scope() == Scope.COMMON) file.worldLoaded();
		}
	}

	public static synchronized void serverStopped() {
		worldDir = null;
		// Rebinding with no world drops the serverconfig/ override.
		for (SettingsFile file : FILES) if (file.scope() == Scope.SERVER) bindStandard(file, null).load(Restart.Moment.WORLD_LOAD);
	}

	public static synchronized void worldJoined(String key) {
		worldKey = key;
		for (SettingsFile file : FILES) {
			if (file.scope() == Scope.CLIENT_PER_WORLD) bindPerWorld(file, key).load(Restart.Moment.WORLD_LOAD);
			else if (file.scope() == Scope.CLIENT) file.worldLoaded();
		}
	}

	public static synchronized void worldLeft() {
		worldKey = null;
		for (SettingsFile file : FILES) {
			// Per-world files are unloaded; synced files drop values received from the server.
			if (file.scope() == Scope.CLIENT_PER_WORLD) file.unload();
			else if (file.scope().synced()) file.clearRemote();
		}
	}

	public static @Nullable String currentWorldKey() {
		return worldKey;
	}

	// ---- disk polling ----

	private static int clientTicks, serverTicks;

	/** Every 20 ticks, picks up hand-edits to any bound file but server ones. Called from the client's tick. */
	public static void clientTick() {
		// Polls on every twentieth call.
		if (++clientTicks % 20 != 0) return;
		// One timestamp is shared by every file in this pass.
		final long now = System.currentTimeMillis();
		for (SettingsFile file : FILES)
			if (file.scope() != Scope.SERVER && file.isBound()) file.pollDisk(now);
	}

	/**
	 * Every 20 ticks, picks up hand-edits to server files, and to common files on a dedicated server.
	 * Called from the server's tick.
	 */
	public static void serverTick() {
		if (++serverTicks % 20 != 0) return;
		final long now = System.currentTimeMillis();
		// On a client, clientTick already polls common files, so they are polled here only on a
		// dedicated server.
		boolean dedicated = !isClient();
		for (SettingsFile file : FILES) {
			if ((file.scope() == Scope.SERVER || dedicated && file.scope() == Scope.COMMON) && file.isBound()) file.pollDisk(now);
		}
	}

	private Settings() {
	}
}
