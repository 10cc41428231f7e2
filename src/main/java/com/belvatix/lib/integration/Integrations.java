package com.belvatix.lib.integration;

import com.mojang.logging.LogUtils;
import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.SettingTypes;
import com.belvatix.lib.settings.SettingsFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Choosing between our own built-in features and another mod's that does the
 * same job, and the modules that link to other mods when they are loaded.
 */
public final class Integrations {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** What to do with a feature. {@code AUTO} uses ours only if no other mod does the same job. */
    public enum Mode { AUTO, ON, OFF }

    /** A link to another mod, set up only when that mod is loaded. */
    public record Module(String modId, String covers, Runnable setup) {}

    /** A built-in feature, the mods that do the same job, and its setting. */
    public record Feature(String id, List<String> externalMods, Setting<Mode> setting) {}

    /**
     * BUILDER is shared by feature() and OTHER_FEATURES, and every setting must be added to it
     * before SETTINGS is built below.
     */
    private static final SettingsFile.Builder BUILDER = SettingsFile.builder("belvatix", "integrations", Scope.COMMON)
            .fileName("belvatix/integrations.toml")
            .header("Built-in features or other mods': AUTO uses ours only when no mod that does the same job is installed,",
                    "ON always uses ours, OFF never does.");
    /**
     * This must be declared before PROBE and RECIPE_VIEWER, because static fields are set in order
     * and feature() writes into this map.
     */
    private static final Map<String, Feature> FEATURES = new LinkedHashMap<>();
    public static final Feature PROBE = feature("probe", "Our look-at readout of machines (energy, progress, fluids).",
            "jade", "theoneprobe", "wthit");
    public static final Feature RECIPE_VIEWER = feature("recipeViewer",
            "Our recipe viewer (recipes and uses of an item).", "jei", "emi", "roughlyenoughitems");
    /**
     * The pattern's (?i) accepts the mode in any case, which mode() matches by upper-casing.
     */
    private static final Setting<List<String>> OTHER_FEATURES = BUILDER
            .comment("Other features, as \"feature=MODE\" (for example \"minimap=OFF\").")
            .list("otherFeatures",
                    SettingTypes.text("[A-Za-z0-9_.-]+=(?i)(auto|on|off)", "feature=AUTO, feature=ON or feature=OFF"),
                    List.of());
    /**
     * This is built last, once every setting above has been added.
     */
    public static final SettingsFile SETTINGS = BUILDER.build();

    private static Feature feature(String id, String comment, String... externalMods) {
        Setting<Mode> setting = BUILDER.comment(comment,
                "Other mods that do this: " + String.join(", ", externalMods) + ".").choice(id, Mode.AUTO);
        Feature feature = new Feature(id, List.of(externalMods), setting);
        FEATURES.put(id, feature);
        return feature;
    }

    /**
     * The field is volatile, so a check swapped in by useModCheck is seen on every thread.
     */
    private static volatile Predicate<String> modLoaded = Integrations::modListHas;

    private static boolean modListHas(String modId) {
        ModList list = ModList.get();
        // With no mod list yet, every mod counts as not loaded, so AUTO then picks ours.
        return list != null && list.isLoaded(modId);
    }

    public static boolean isLoaded(String modId) {
        return modLoaded.test(modId);
    }

    /** The mode of a feature; features without a setting of their own are read from the "otherFeatures" list. */
    public static Mode mode(String featureId) {
        Feature feature = FEATURES.get(featureId);
        if (feature != null) {
            return feature.setting().get();
        }
        for (String entry : OTHER_FEATURES.get()) {
            int eq = entry.indexOf('=');
            // An entry with no '=' or an empty name is skipped. If the name appears twice, the
            // first entry wins: "a=ON, a=OFF" gives ON.
            if (eq > 0 && entry.substring(0, eq).equals(featureId)) {
                try {
                    return Mode.valueOf(entry.substring(eq + 1).trim().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                    // A mode that is not AUTO, ON or OFF falls back to AUTO.
                    return Mode.AUTO;
                }
            }
        }
        return Mode.AUTO;
    }

    /** Whether our own version of a feature should be used; without mod ids given, the feature's own list is checked. */
    public static boolean preferBuiltIn(String featureId, String... externalModIds) {
        // Ids given here replace the feature's own list rather than adding to it. For an unknown
        // feature with no ids the list is empty, so AUTO gives true.
        List<String> mods = externalModIds.length > 0 ? Arrays.asList(externalModIds)
                : FEATURES.containsKey(featureId) ? FEATURES.get(featureId).externalMods() : List.of();
        return decide(mode(featureId), modLoaded, mods);
    }

    public static boolean decide(Mode mode, Predicate<String> loaded, List<String> externalModIds) {
        return switch (mode) {
            // On an empty list noneMatch is true, so AUTO uses ours.
            case AUTO -> externalModIds.stream().noneMatch(loaded);
            case ON -> true;
            case OFF -> false;
        };
    }

    public static List<Feature> features() {
        return List.copyOf(FEATURES.values());
    }

    /** Replaces the check for whether a mod is loaded, returning the previous one. */
    public static Predicate<String> useModCheck(Predicate<String> check) {
        Predicate<String> previous = modLoaded;
        modLoaded = check;
        return previous;
    }

    private static final List<Module> MODULES = new CopyOnWriteArrayList<>();
    private static final Set<String> ACTIVE = new LinkedHashSet<>();
    private static boolean setUp;

    /** Adds a module; after setup it is run at once. */
    public static void add(Module module) {
        // A module added before setup waits for setup(); one added afterwards is run at once.
        MODULES.add(module);
        if (setUp) {
            run(module);
        }
    }

    public static void whenLoaded(String modId, String covers, Runnable setup) {
        add(new Module(modId, covers, setup));
    }

    public static synchronized void setup() {
        // Setup runs only once; later calls do nothing.
        if (setUp) {
            return;
        }
        setUp = true;
        for (Module module : MODULES) {
            run(module);
        }
    }

    private static synchronized void run(Module module) {
        // A module whose mod is not loaded is never run and never becomes active.
        if (!isLoaded(module.modId())) {
            return;
        }
        LOGGER.info("Techy Techy works with {}: {}", module.modId(), module.covers());
        try {
            module.setup().run();
            // This is reached only when setup finished without throwing.
            ACTIVE.add(module.modId());
        } catch (RuntimeException | LinkageError e) {
            LOGGER.error("The link to {} failed; carrying on without it", module.modId(), e);
        }
    }

    public static synchronized boolean isActive(String modId) {
        return ACTIVE.contains(modId);
    }

    public static synchronized Set<String> active() {
        return Set.copyOf(ACTIVE);
    }

    public static List<Module> modules() {
        return new ArrayList<>(MODULES);
    }

    private Integrations() {}
}
