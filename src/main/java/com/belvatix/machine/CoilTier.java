package com.belvatix.machine;

import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.HeatBlocks;
import com.belvatix.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Heating coil tiers, ordered by heat. */
public enum CoilTier {
    /**
     * Constants are declared in ascending heat. heatOf and of scan in this order and return the
     * first match. Tiers with a null supplier get their block from HeatBlocks.COILS.
     */
    CUPRONICKEL("heating_coil", "Heating Coil", 1800, () -> ModBlocks.HEATING_COIL.get()),
    KANTHAL("kanthal_coil", "Kanthal Heating Coil", 2700, () -> ModBlocks.KANTHAL_COIL.get()),
    NICHROME("nichrome_coil", "Nichrome Heating Coil", 3600, () -> ModBlocks.NICHROME_COIL.get()),
    NIOBIUM_TITANIUM("niobium_titanium_coil", "Niobium-Titanium Heating Coil", 4500, null),
    TUNGSTENSTEEL("tungstensteel_coil", "Tungstensteel Heating Coil", 5000, () -> ModBlocks.TUNGSTENSTEEL_COIL.get()),
    HIGH_SPEED_STEEL("high_speed_steel_coil", "High-Speed Steel Heating Coil", 5400, null),
    COBALT_HIGH_SPEED_STEEL("cobalt_high_speed_steel_coil", "Cobalt High-Speed Steel Heating Coil", 6300, null),
    NAQUADAH("naquadah_coil", "Naquadah Heating Coil", 7200, () -> ModBlocks.NAQUADAH_COIL.get()),
    STELLARITE("stellarite_coil", "Stellarite Heating Coil", 9000, null),
    COSMOLITE("cosmolite_coil", "Cosmolite Heating Coil", 10800, null);

    public final String id;
    public final String displayName;
    public final int heat;

    /** The existing coil block, or null when the block comes from {@link HeatBlocks#COILS}. */
    private final @Nullable Supplier<Block> original;

    CoilTier(String id, String displayName, int heat, @Nullable Supplier<Block> original) {
        this.id = id;
        this.displayName = displayName;
        this.heat = heat;
        this.original = original;
    }

    public boolean added() { return original == null; }

    public Block block() {
        // Each added tier needs its own supplier in HeatBlocks.COILS, or this lookup has nothing
        // to resolve.
        return original != null ? original.get() : HeatBlocks.COILS.get(this).get();
    }

    /** Heat of a coil block; any other block reads as the lowest tier's heat. */
    public static int heatOf(BlockState state) {
        for (CoilTier tier : values()) {
            if (state.is(tier.block())) return tier.heat;
        }
        // A non-coil block reads as 1800, the same as a cupronickel coil. Use of() to tell the two
        // apart.
        return CUPRONICKEL.heat;
    }

    /** The coil tier of a block, or null if it is not a coil. */
    public static @Nullable CoilTier of(BlockState state) {
        for (CoilTier tier : values()) {
            if (state.is(tier.block())) return tier;
        }
        return null;
    }

    /** A pattern part accepting a coil of any tier. */
    public static MultiblockPattern.Part part() {
        List<Supplier<? extends Block>> blocks = new ArrayList<>();
        // tier::block is passed unresolved, so a part can be built before the blocks exist; each
        // block is looked up only when the supplier is called.
        for (CoilTier tier : values()) blocks.add(tier::block);
        return new MultiblockPattern.Part(List.copyOf(blocks), false);
    }
}
