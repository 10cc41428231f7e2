package com.belvatix.client.index;

import com.belvatix.index.FluidIndex;
import com.belvatix.index.OverlayLayout;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;

/**
 * The little pictures of the list header (recents, the type filter) and the folders: the texture drawn
 * for each.
 */
final class IndexGlyphs {
    /** The recents button, with its on and hover looks. */
    static void clock(GuiGraphicsExtractor g, OverlayLayout.Rect r, boolean on, boolean over) {
        // The on look wins over the hover look.
        IndexOverlay.sprite(g, on ? "recents_on" : over ? "recents_hover" : "recents", r);
    }

    /** The type filter button, showing the current filter; lit behind while hovered. */
    static void filter(GuiGraphicsExtractor g, OverlayLayout.Rect r, FluidIndex.Filter filter, boolean over) {
        if (over) {
            // A fixed 11-pixel square starting one pixel up and left of the rect, whatever the
            // rect's size, in translucent white.
            g.fill(r.x() - 1, r.y() - 1, r.x() + 10, r.y() + 10, 0x40FFFFFF);
        }
        // The switch covers every filter, so a new filter will not compile until it gets a texture
        // here.
        String name = switch (filter) {
            case ITEMS -> "filter_items";
            case FLUIDS -> "filter_fluids";
            case BOTH -> "filter_both";
        };
        IndexOverlay.sprite(g, name, r);
    }

    /** The little marker at a folder's head, closed or open. */
    static void fold(GuiGraphicsExtractor g, int x, int y, boolean folded) {
        // The marker is drawn 5 by 5 pixels.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, IndexOverlay.sprite(folded ? "fold_closed" : "fold_open"),
                x, y, 5, 5);
    }

    /** The small folder before a folder's name. */
    static void folder(GuiGraphicsExtractor g, int x, int y) {
        // The folder is drawn 9 pixels wide and 7 high.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, IndexOverlay.sprite("folder"), x, y, 9, 7);
    }

    private IndexGlyphs() {
    }
}
