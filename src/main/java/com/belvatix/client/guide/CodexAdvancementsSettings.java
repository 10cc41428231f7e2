package com.belvatix.client.guide;

import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.SettingsFile;

/** The client settings of the Codex (the advancements redirect and the map), and the pure arithmetic of the
 * advancements page. */
public final class CodexAdvancementsSettings {
    /**
     * Static fields initialise top to bottom, so FILE at the end is built only after every setting
     * below has been added to this builder.
     */
    static final SettingsFile.Builder BUILDER = SettingsFile.builder("belvatix", "codex", Scope.CLIENT)
            .fileName("belvatix/codex.toml")
            .header("The Ferrant Codex (the guide book) on this computer.")
            .version(1);

    public static final Setting<Boolean> IN_CODEX = BUILDER
            .comment("The advancements key (L by default) and the pause menu's Advancements button open the advancements in the",
                    "Codex, on its Advancements tab. Off: the plain vanilla advancements screen.")
            .bool("advancementsInCodex", true);

    public static final Setting<MapMath.Style> MAP_STYLE = BUILDER
            .comment("How the Codex map colours the land: parchment (inked and faded into the page, with contour lines) or",
                    "true_colour (the blocks' own colours and biome tints).")
            .choice("mapStyle", MapMath.Style.PARCHMENT);

    public static final Setting<Integer> MAP_MAX_TILES = BUILDER
            .comment("How many map tiles (128 by 128 pixels, about 128 KB each) the map keeps; the least recently seen go first.")
            .integer("mapMaxTiles", 128, 16, 1024);

    public static final Setting<Integer> MAP_CHUNKS_PER_FRAME = BUILDER
            .comment("How many chunks the map may redraw each frame while it is open. Lower is smoother on a slow computer.")
            .integer("mapChunksPerFrame", 8, 1, 64);

    public static final SettingsFile FILE = BUILDER.build();

    private CodexAdvancementsSettings() {}

    /** The whole redirect decision, pure: the setting, the screen actually being the vanilla one, and being in a
     * world. */
    public static boolean redirect(boolean settingOn, boolean exactlyVanillaScreen, boolean inWorld) {
        return settingOn && exactlyVanillaScreen && inWorld;
    }

    /** Scroll at which a span lands centred in the view. */
    public static double centre(int min, int max, int view) {
        // Integer division happens before the result widens to double. A span of 0..100 in a 200
        // view gives 100 - 50 = 50, placing the span at 50..150.
        return view / 2 - (max + min) / 2;
    }

    /** Scroll after a pan by {@code delta}, kept within the span; unchanged when the span fits the view. */
    public static double pan(double scroll, double delta, int min, int max, int view) {
        // Scroll is kept between -(max - view) and -min; a span of 0..300 in a 200 view allows
        // -100..0. The fits check also keeps Math.clamp's lower bound at or below its upper one.
        return max - min <= view ? scroll : Math.clamp(scroll + delta, -(max - view), -min);
    }

    /** How many tab squares a strip of the given width shows; never fewer than one. */
    public static int tabsThatFit(int width, int step) {
        // A width of 172 with step 22 gives 7. A width of zero or less still gives 1.
        return Math.max(1, width / step);
    }

    /** First tab to show for {@code shown} squares out of {@code count}, moved only as far as needed to keep
     * {@code selected} on the strip. */
    public static int firstShown(int first, int selected, int count, int shown) {
        // Example: 10 tabs, 7 shown, first 0, selected 8; f becomes 2, showing tabs 2 to 8. When
        // all tabs fit, the strip starts at 0.
        if (count <= shown) {
            return 0;
        }
        int f = Math.clamp(first, 0, count - shown);
        if (selected < f) {
            f = selected;
        } else if (selected >= f + shown) {
            f = selected - shown + 1;
        }
        return Math.clamp(f, 0, count - shown);
    }
}
