package com.belvatix.lens;

import com.belvatix.lib.integration.Integrations;
import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;

/** Client preferences: how the lens panel shows, and how some blocks are drawn. */
public final class LensSettings {

    /** When the panel shows: always, only while sneaking, or only with the monocle. */
    public enum Show { ALWAYS, SNEAKING, WITH_MONOCLE }

    /** Where on the screen the panel anchors. */
    public enum Position { TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    /**
     * Settings are added in field declaration order, and static fields initialize top to bottom.
     * Section changes therefore depend on the order of the fields below.
     */
    private static final SettingsFile.Builder BUILDER = SettingsFile.builder("belvatix", "client", Scope.CLIENT)
            .fileName("belvatix-client.toml").header("Techy Techy's preferences for this computer.")
            .section("lens", "The Techy Lens: the panel describing what you look at. Whether it shows at all is \"probe\" in belvatix/integrations.toml.");

    /**
     * Defaults to ALWAYS.
     */
    public static final Setting<Show> SHOW = BUILDER
            .comment("When: ALWAYS, only while SNEAKING, or only WITH_MONOCLE (a Scanning Monocle held or worn). Sneaking always shows more.")
            .choice("show", Show.ALWAYS);

    public static final Setting<Position> POSITION = BUILDER
            .comment("Where on the screen.").choice("position", Position.TOP_CENTER);

    /**
     * Defaults to 1.0, within 0.5 to 2.0.
     */
    public static final Setting<Double> SCALE = BUILDER
            .comment("How big.").decimal("scale", 1.0, 0.5, 2.0);

    /**
     * Defaults to 0.85, within 0.2 to 1.0.
     */
    public static final Setting<Double> OPACITY = BUILDER
            .comment("How solid the panel's background is (its text and icons stay solid).").decimal("opacity", 0.85, 0.2, 1.0);

    /** Whether Conduit Bundles are drawn as part of the world; off draws them every frame instead. */
    public static final Setting<Boolean> BAKED_BUNDLES = BUILDER.endSection()
            .section("graphics", "How some of Techy Techy's blocks are drawn.")
            .comment("Draw Conduit Bundles' cables, pipes, paint, covers and facades as part of the world (fast).",
                    "Off: drawn every frame instead, as before (if bundles look wrong).")
            .bool("baked_bundles", true);

    /** Whether the fluid in pipes is drawn as part of the world; off draws it every frame instead. */
    public static final Setting<Boolean> BAKED_FLUIDS = BUILDER
            .comment("Draw the fluid showing in pipes (single and bundled) as part of the world (fast).",
                    "Off: drawn every frame instead, as before (if pipe fluids look wrong). Always off with Sodium or Embeddium.")
            .bool("baked_fluids", true);

    /** Techy tools draw as 3D models (held, dropped, framed, worn) by default; the inventory keeps the flat picture. */
    public static final Setting<Boolean> HELD_3D = BUILDER
            .comment("Draw tools, weapons and power tools as 3D models when held, dropped, framed or worn (the inventory keeps the flat picture).",
                    "Off: the flat picture everywhere, as before.")
            .bool("held_3d", true);

    /** How much visual detail the effects carry; AUTO by default. */
    public enum Detail { AUTO, FULL, LOW }

    public static final Setting<Detail> DETAIL = BUILDER
            .comment("AUTO: less detail while vanilla graphics are Fast or particles Minimal. LOW: always less. FULL: never.",
                    "Less detail: no decorative machine particles, no smog fog closing in, detail renderers drawn to 16 blocks, not 32.")
            .choice("detail", Detail.AUTO);

    /**
     * Must stay the last field: it closes the graphics section and builds the file only after
     * every setting above has been added.
     */
    public static final SettingsFile SETTINGS = BUILDER.endSection().build();

    /** Registers the settings file, only if it isn't registered yet. */
    public static void register() {
        // Safe to call more than once; a file already registered under this id is left as it is.
        if (Settings.file(SETTINGS.id()) == null) Settings.register(SETTINGS);
    }

    /** Whether the built-in lens is used rather than Jade, The One Probe or WTHIT, per the "probe" integration setting. */
    public static boolean enabled() {
        return Integrations.preferBuiltIn("probe", "jade", "theoneprobe", "wthit");
    }

    private LensSettings() {}
}
