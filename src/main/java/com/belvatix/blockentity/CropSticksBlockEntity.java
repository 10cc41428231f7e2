/*
 * Keeps the optional seed planted on crop sticks and saves it under the "seed" key. On removal,
 * server-side only, it pops a seed bag holding a planted non-weed seed, and one crop sticks item
 * when the state is crossed. setSeed marks the entity dirty so the change is saved.
 */
package com.belvatix.blockentity;

import com.belvatix.crop.CropKind;
import com.belvatix.crop.Seed;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Crop sticks, holding the seed planted on them, if any.
 */
public class CropSticksBlockEntity extends BlockEntity {

    /** Null while bare. */
    private @Nullable Seed seed;

    public CropSticksBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.CROP_STICKS.get(), pos, state);
    }

    public @Nullable Seed seed() {
        return seed;
    }

    /**
     * Null clears the sticks; setChanged makes sure saveAdditional writes the new value.
     */
    public void setSeed(@Nullable Seed seed) {
        this.seed = seed;
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Items are only popped on the server, so clients never spawn duplicate drops.
        if (level == null || level.isClientSide()) {
            return;
        }
        if (seed != null) {
            // A planted seed other than a weed comes back as a seed bag.
            if (seed.kind() != CropKind.WEED && seed.kind().planted()) {
                // Weeds and seeds whose kind is not planted drop nothing; the bag carries the seed
                // itself as its SEED component.
                net.minecraft.world.item.ItemStack bag =
                    new net.minecraft.world.item.ItemStack(
                        com.belvatix.registry.MachineMultiblocks.SEED_BAG.get());
                bag.set(MachineRegistries.SEED.get(), seed);
                net.minecraft.world.level.block.Block.popResource(level, pos, bag);
            }
        }
        // Crossed sticks give back the extra crop sticks.
        if (state.hasProperty(com.belvatix.block.CropSticksBlock.CROSS)
            && state.getValue(com.belvatix.block.CropSticksBlock.CROSS)) {
            // One crop sticks item is popped whenever CROSS is present and true, whether or not a
            // seed was planted.
            net.minecraft.world.level.block.Block.popResource(level, pos,
                new net.minecraft.world.item.ItemStack(
                    com.belvatix.registry.MachineMultiblocks.CROP_STICKS_ITEM.get()));
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing seed entry leaves the sticks bare (null).
        this.seed = input.read("seed", Seed.CODEC).orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Bare sticks write no seed key, which loadAdditional reads back as null.
        if (seed != null) {
            output.store("seed", Seed.CODEC, seed);
        }
    }
}
