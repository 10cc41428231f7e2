package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.HeatBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The reinforced glass of a high-spec machine's structure, with its voltage cap. */
public enum GlassTier {
    /**
     * Declared in rising cap order; part() lists them in this order after plain glass.
     */
    BOROSILICATE("borosilicate_glass", "Borosilicate Glass", VoltageTier.LuV),
    TITANIUM_REINFORCED("titanium_reinforced_glass", "Titanium-Reinforced Glass", VoltageTier.ZPM),
    TUNGSTENSTEEL_REINFORCED("tungstensteel_reinforced_glass", "Tungstensteel-Reinforced Glass", VoltageTier.UV),
    NAQUADAH_REINFORCED("naquadah_reinforced_glass", "Naquadah-Reinforced Glass", VoltageTier.UHV),
    STELLARITE_REINFORCED("stellarite_reinforced_glass", "Stellarite-Reinforced Glass", VoltageTier.NV),
    COSMOLITE_REINFORCED("cosmolite_reinforced_glass", "Cosmolite-Reinforced Glass", null); // no cap

    /** The cap of plain vanilla glass in a gated position. */
    public static final VoltageTier PLAIN_CAP = VoltageTier.IV;

    public final String id;
    public final String displayName;
    /** The hard cap a structure using this glass can run at; null = none. */
    public final @Nullable VoltageTier cap;

    GlassTier(String id, String displayName, @Nullable VoltageTier cap) {
        this.id = id;
        this.displayName = displayName;
        this.cap = cap;
    }

    /**
     * HeatBlocks.GLASSES needs an entry for every constant.
     */
    public Block block() {
        return HeatBlocks.GLASSES.get(this).get();
    }

    /** The glass-gated symbol of a pattern, or null when the structure doesn't gate on glass. */
    public static @Nullable Character gatedSymbol(MultiblockPattern pattern) {
        // Only the assembly line gates on glass, at its 'G' positions.
        return pattern == Multiblocks.ASSEMBLY_LINE ? 'G' : null;
    }

    /** The part for a gated symbol: plain glass or any glass tier satisfies it. */
    public static MultiblockPattern.Part part() {
        var set = new ArrayList<Supplier<? extends Block>>();
        set.add(() -> Blocks.GLASS);
        for (GlassTier t : values()) set.add(t::block);
        return new MultiblockPattern.Part(List.copyOf(set), false);
    }

    /** The cap of a glass block: its tier's cap; plain glass {@link #PLAIN_CAP}; null = not glass or no cap. */
    public static @Nullable VoltageTier capOf(BlockState state) {
        // Tier glasses are checked before plain glass.
        for (GlassTier t : GlassTier.values()) if (state.is(t.block())) return t.cap;
        if (state.is(Blocks.GLASS)) return PLAIN_CAP;
        return null;
    }

    /** The weakest pane defines the structure's ceiling — a mixed wall can't out-tier its worst window. */
    public static @Nullable VoltageTier lowest(Iterable<@Nullable VoltageTier> caps) {
        @Nullable VoltageTier low = null;
        for (var cap : caps) {
            // Nulls are skipped, so cosmolite panes never lower the result. E.g. ZPM, LuV, null
            // gives LuV; all null gives null, the same as an ungated structure.
            if (cap != null && (low == null || cap.ordinal() < low.ordinal())) low = cap;
        }
        return low;
    }

    /** A formed structure's ceiling from its gated panes, or null when it doesn't gate on glass. */
    public static @Nullable VoltageTier cap(Level level, MultiblockPattern pattern,
                                            BlockPos controller, Direction facing) {
        Character gate = gatedSymbol(pattern);
        if (gate == null) return null;
        var caps = new ArrayList<@Nullable VoltageTier>();
        // Every gated position is read, including ones that aren't glass; those add null.
        for (var pos : pattern.positionsOf(level, controller, facing, gate)) caps.add(capOf(level.getBlockState(pos)));
        return lowest(caps);
    }

    /** A recipe's tier above a cap steps down to it; at or under, unchanged. */
    public static VoltageTier capped(VoltageTier tier, @Nullable VoltageTier cap) {
        // E.g. UV under a LuV cap runs as LuV; a null cap leaves any tier unchanged.
        return cap != null && tier.ordinal() > cap.ordinal() ? cap : tier;
    }
}
