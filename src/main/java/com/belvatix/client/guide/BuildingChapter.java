/*
 * Builds the Building Blocks chapter from three text pages: asphalt, coloured lamps, and
 * reinforced stone and glass. Most figures are written straight into the text. The lamp page
 * instead takes its colour count from the length of LampColors.IDS, so that number follows the
 * array. Its four icons show one lamp in each style, looked up by style and then colour id through
 * lamp(). The chapter title is a literal passed to the Chapter, with no constant kept for it.
 */
package com.belvatix.client.guide;

import com.belvatix.decor.DecorBlocks;
import com.belvatix.decor.LampColors;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** Building blocks: asphalt, the coloured lamps and reinforced stone and glass. */
public final class BuildingChapter {
    /**
     * The asphalt text contains "30%" but is not passed through formatted, so the percent sign
     * prints as is. If formatting is ever added to that page, the sign must become %% or formatted
     * will throw. The lamp and reinforced pages are formatted and fill %d with the colour count, 4
     * ticks and 2.
     */
    public static GuideContent.Chapter chapter() {
        // The plain asphalt item is the chapter's icon and also the first icon of the asphalt
        // page.
        return new GuideContent.Chapter("Building Blocks", DecorBlocks.ASPHALT_ITEM, List.of(
            page("Asphalt", """
                A road surface: walking on asphalt (or its slabs and stairs) makes you about 30% faster, \
                and the speed stays with you through a jump.

                By hand, 4 gravel, 4 bitumen and a sand make 8. A Mixer is cheaper: 4 gravel and 4 sand \
                with 250 mB of heavy fuel make 8, or with 2 bitumen make 12.

                3 asphalt make 6 slabs, 6 make 4 stairs.""",
                DecorBlocks.ASPHALT_ITEM, DecorBlocks.ASPHALT_SLAB_ITEM, DecorBlocks.ASPHALT_STAIRS_ITEM),
            page("Lamps", """
                Coloured lamps, each glowing at full light (15) while it gets a redstone signal: %d colours \
                in 4 styles.

                Lamp: glass in a steel frame. 4 glass, 4 glowstone dust and a dye make 4.
                Borderless Lamp: no frame, so a wall of them reads as one glowing surface. Craft a lamp on \
                its own to take the frame off (and again to put it back).
                Inverted: add a redstone torch to either; it glows until it gets a signal.

                Like any lamp they switch off %d ticks late, so a fast clock does not make them flicker."""
                .formatted(LampColors.IDS.length, 4),
                lamp(LampColors.Style.LAMP, "red"),
                lamp(LampColors.Style.BORDERLESS, "light_blue"),
                lamp(LampColors.Style.INVERTED, "lime"),
                lamp(LampColors.Style.INVERTED_BORDERLESS, "yellow")),
            page("Reinforced Stone and Glass", """
                Walls for a machine room: each resists blasts %d times as well as obsidian, so an \
                exploding boiler or reactor wrecks the room but not the walls. Neither can be pushed by \
                pistons, and the wither and the dragon cannot break them. Mine them with an iron pickaxe \
                or better.

                Reinforced Stone: 4 steel plates, 4 concrete and an obsidian make 4.
                Reinforced Glass: the same with glass in place of the concrete; you can see through it."""
                .formatted(2),
                DecorBlocks.REINFORCED_STONE_ITEM, DecorBlocks.REINFORCED_GLASS_ITEM)
        ));
    }

    /**
     * Looks up the lamp map for the style, then the colour id, then the item. All of this runs
     * only when the supplier is called, so a colour id that is not registered for that style shows
     * up then, not while the chapter is built.
     */
    private static Supplier<? extends ItemLike> lamp(LampColors.Style style, String colour) {
        return () -> DecorBlocks.LAMPS.get(style).get(colour).get();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        // List.of copies the icons and throws on a null supplier. The icons go before the text, as
        // TextPage expects.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Only static factories are offered, so the class cannot be instantiated.
     */
    private BuildingChapter() {}
}
