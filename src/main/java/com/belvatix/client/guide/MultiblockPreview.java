package com.belvatix.client.guide;

import com.belvatix.client.index.IndexTooltips;
import com.belvatix.index.TooltipLines;
import com.belvatix.multiblock.MultiblockPattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * An isometric, slowly turning view of a {@link MultiblockPattern}, drawn as item renders placed by
 * {@link GuiGraphicsExtractor#item}, painter-sorted so the blocks nearer the camera hide the ones
 * behind them. It turns by itself and can also be turned by hand.
 */
public class MultiblockPreview {
    /** Milliseconds spent on each quarter turn when spinning automatically. */
    private static final int TURN_MILLIS = 2500;

    /** Height of the strip reserved below the model for the block tally. */
    private static final int PARTS_HEIGHT = 20;

    /** The slice shown on its own; -1 shows the whole model. */
    private int layer = -1;

    /** When false the bill of materials is left out and the model gets the whole box. */
    private boolean parts = true;

    /** Quarter turns applied by hand. */
    private int manualTurns;

    /** When false the model only turns when asked to. */
    private boolean auto = true;

    /**
     * The automatic spin counts from construction, so a new preview starts at quarter turn 0.
     */
    private final long start = System.currentTimeMillis();

    /** The pattern the cached layout was made for. */
    private @Nullable MultiblockPattern laidFor;

    /** Leaves out the bill of materials, so the model gets the whole box. */
    public MultiblockPreview withoutParts() {
        this.parts = false;
        return this;
    }

    /** Back to the whole model spinning on its own. */
    public void reset() {
        layer = -1;
        manualTurns = 0;
        auto = true;
    }

    /** Show the next layer up; past the top it wraps back to the whole model. */
    public void layerUp(MultiblockPattern pattern) {
        // With a height of 5, layer 4 goes back to -1 (the whole model) and -1 goes to 0.
        layer = layer + 1 >= pattern.height() ? -1 : layer + 1;
    }

    /** Show the layer below; the bottom one wraps back to the whole model. */
    public void layerDown() {
        // Never goes below -1, and there is no wrap from the whole model to the top layer.
        layer = layer <= -1 ? -1 : layer - 1;
    }

    /** A quarter turn by hand; the automatic spin stops. */
    public void rotate() {
        manualTurns++;
        auto = false;
    }

    /** Switches the automatic spin on or off. */
    public void toggleAuto() {
        auto = !auto;
    }

    /**
     * Example: 6000 ms elapsed gives 2 automatic turns; with 3 manual turns that is (2 + 3) % 4 =
     * 1. With auto off the clock counts as 0, so switching it back on jumps to wherever the clock
     * has reached.
     */
    private int quarterTurns() {
        long turns = auto ? (System.currentTimeMillis() - start) / TURN_MILLIS : 0L;
        return (int) ((turns + manualTurns) % 4);
    }

    /**
     * One block the model draws: where on screen, how far from the camera, and the item
     * stack for its block. The layout (which blocks survive the interior cull, and where)
     * depends only on the pattern, the layer and the quarter turn - not on the panel's size
     * - so it is computed once and reused while redrawing every frame.
     */
    private record Drawn(double sx, double sy, double depth, int y, ItemStack stack) {}

    /**
     * Sentinels outside the real ranges (turns 0 to 3, layer -1 and up), so the first draw always
     * lays out.
     */
    private int laidTurns = -1;
    private int laidLayer = -2;
    private List<Drawn> laid = List.of();

    /**
     * Screen positions of the drawn blocks' top-left corners, kept between frames for the
     * hover test so the arrays are not rebuilt every frame.
     */
    private float[] lefts = new float[0];
    private float[] tops = new float[0];

    // Parts row: the tally depends only on the pattern, so it is counted once and its
    // one-item stacks reused for the drawing and the hover, like the other caches above.
    private @Nullable MultiblockPattern countedFor;
    private Map<Block, Integer> counts = Map.of();
    /**
     * Keyed by block identity. It grows by one stack per distinct block seen and is never cleared;
     * the same stack object is drawn every frame.
     */
    private final Map<Block, ItemStack> stacks = new IdentityHashMap<>();

    private ItemStack stackOf(Block block) {
        return stacks.computeIfAbsent(block, ItemStack::new);
    }

    /**
     * Lays out the visible blocks, painter-sorted. When the whole model is shown, a block whose
     * six neighbours all occlude is left out. Each remaining block is turned by the quarter turns
     * and projected isometrically. {@link #draw} calls it only when the layer, the quarter turn
     * or the pattern changes.
     */
    private List<Drawn> lay(MultiblockPattern pattern, int turns, double cx, double cz) {
        List<Drawn> drawn = new ArrayList<>();
        Set<Long> filled = new HashSet<>();
        // Only for the whole model: note which positions hold occluding blocks.
        if (layer < 0) {
            // First pass: mark occluding positions, so the cull below can test neighbours that
            // come later in the list.
            for (MultiblockPattern.Placement placed : pattern.placements()) {
                @Nullable Block around = pattern.blockFor(placed.symbol());
                if (around != null && around.defaultBlockState().canOcclude()) {
                    filled.add(key(placed.x(), placed.y(), placed.z()));
                }
            }
        }
        for (MultiblockPattern.Placement placement : pattern.placements()) {
            if (layer >= 0 && placement.y() != layer) {
                continue;
            }
            int px = placement.x();
            int py = placement.y();
            int pz = placement.z();
            // A block is hidden only when all six neighbours occlude. Blocks on the outside always
            // have a missing neighbour, so the shell is kept. In a single-layer view nothing is
            // culled, so the slice shows its inside.
            if (layer < 0 && filled.contains(key(px + 1, py, pz))
                    && filled.contains(key(px - 1, py, pz))
                    && filled.contains(key(px, py + 1, pz))
                    && filled.contains(key(px, py - 1, pz))
                    && filled.contains(key(px, py, pz + 1))
                    && filled.contains(key(px, py, pz - 1))) {
                continue;
            }
            double dx = placement.x() - cx;
            double dz = placement.z() - cz;
            // Rotate the offset from the centre by the quarter turns.
            for (int i = 0; i < turns; i++) {
                double t = dx;
                dx = -dz;
                dz = t;
            }
            @Nullable Block block = pattern.blockFor(placement.symbol());
            // Isometric projection with a 2:1 screen ratio, height added straight up.
            double sx = (dx - dz) * 8;
            double sy = (dx + dz) * 4 - placement.y() * 8;
            drawn.add(new Drawn(sx, sy, dx + dz, placement.y(), stackOf(block)));
        }
        // Smaller dx + dz is farther back, so it is drawn first. At equal depth lower blocks go
        // first, so the ones above cover them. Blocks with the same depth and y sit 16 px apart
        // and do not overlap.
        drawn.sort(Comparator.comparingDouble(Drawn::depth).thenComparingInt(Drawn::y));
        return drawn;
    }

    /**
     * Packs x + 1, y + 1 and z + 1 into 20-bit fields at bits 40, 20 and 0. The +1 keeps the
     * neighbour at -1 of a coordinate 0 non-negative. Each coordinate must stay within -1 to 2^20
     * - 2, or the fields run into each other.
     */
    private static long key(int x, int y, int z) {
        return ((long) (x + 1) << 40) | ((long) (y + 1) << 20) | (z + 1);
    }

    /** Draw the model, painter-sorted by depth, with the layer label and the bill of materials. */
    public void draw(GuiGraphicsExtractor graphics, Font font, MultiblockPattern pattern, int x, int y, int width, int height, int mouseX, int mouseY) {
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFB8A27A);
        graphics.fill(x, y, x + width, y + height, 0xFF2A2E35);
        // Fit the model inside the box above the parts strip.
        int modelH = height - (parts ? PARTS_HEIGHT : 0);
        double cx = (pattern.width() - 1) / 2.0;
        double cz = (pattern.depth() - 1) / 2.0;
        int turns = quarterTurns();
        // The layout is static per (pattern, layer, turn): compute it once, redraw it cheaply every frame.
        if (pattern != laidFor || turns != laidTurns || layer != laidLayer) {
            laidFor = pattern;
            laidTurns = turns;
            laidLayer = layer;
            laid = lay(pattern, turns, cx, cz);
        }
        List<Drawn> drawn = laid;
        // Bound the whole silhouette so it always frames, then scale to fit.
        double spanX = (pattern.width() + pattern.depth()) * 8 + 16;
        double spanY = (pattern.width() + pattern.depth()) * 4 + pattern.height() * 8 + 16;
        float scale = (float) Math.min((width - 8) / spanX, (modelH - 8) / spanY);
        float originX = x + width / 2f;
        // Centre on the silhouette's middle.
        float originY = y + modelH / 2f + (pattern.height() * 4 * scale);
        // Place and scale the model through the pose.
        graphics.pose().pushMatrix();
        graphics.pose().translate(originX, originY);
        graphics.pose().scale(scale, scale);
        for (Drawn d : drawn) {
            // Shifted by 8 so the 16 px item centres on its point. The value is rounded in
            // unscaled units; the pose applies the scale afterwards.
            graphics.item(d.stack, (int) Math.round(d.sx - 8), (int) Math.round(d.sy - 8));
        }
        graphics.pose().popMatrix();
        // Hover only when the point lies over the model area (not the parts strip).
        if (mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + modelH) {
            float itemSize = 16 * scale;
            // The arrays only grow. The unused tail is set to NaN, which fails every comparison,
            // so positions left from an earlier, longer layout cannot match.
            if (lefts.length < drawn.size()) {
                lefts = new float[drawn.size()];
                tops = new float[drawn.size()];
            }
            Arrays.fill(lefts, drawn.size(), lefts.length, Float.NaN);
            Arrays.fill(tops, drawn.size(), tops.length, Float.NaN);
            for (int i = 0; i < drawn.size(); i++) {
                // Same rounding as the drawing above, so the hover matches what is on screen.
                lefts[i] = originX + Math.round(drawn.get(i).sx - 8) * scale;
                tops[i] = originY + Math.round(drawn.get(i).sy - 8) * scale;
            }
            int top = TooltipLines.topmost(lefts, tops, itemSize, mouseX, mouseY);
            if (top >= 0) {
                IndexTooltips.show(graphics, font, drawn.get(top).stack, List.of(), mouseX, mouseY);
            }
        }
        // Label which layer is shown.
        Component label = layer < 0 ? Component.translatable("gui.belvatix.guide.all_layers")
                : Component.translatable("gui.belvatix.guide.layer", layer + 1, pattern.height());
        graphics.text(font, label, x + 4, y + 4, 0xFFE0E0E0, false);
        // The bill of materials for the whole pattern.
        if (!parts) {
            return;
        }
        int partX = x + 4;
        // The 16 px icons sit 2 px into the 20 px strip.
        int partY = y + height - PARTS_HEIGHT + 2;
        // The tally is recounted only when the pattern changes.
        if (countedFor != pattern) {
            countedFor = pattern;
            counts = pattern.blockCounts();
        }
        // Each entry takes 42 px, a 16 px icon with its count starting 17 px in. The order is
        // whatever map blockCounts returns.
        for (Map.Entry<Block, Integer> part : counts.entrySet()) {
            ItemStack partStack = stackOf(part.getKey());
            graphics.item(partStack, partX, partY);
            graphics.text(font, Component.literal("x" + part.getValue()), partX + 17, partY + 5, 0xFFE0E0E0, false);
            // Tooltip for the part's item when its icon is hovered.
            if (mouseX >= partX && mouseX < partX + 16 && mouseY >= partY && mouseY < partY + 16) {
                IndexTooltips.show(graphics, font, partStack, List.of(), mouseX, mouseY);
            }
            partX += 42;
        }
    }
}
