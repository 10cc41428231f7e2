// Stand-in for the host: a fluid with a still (source) form and a flowing form.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class FlowingFluid extends Fluid {
    private Block liquidBlock;

    public abstract Fluid getSource();

    public abstract Fluid getFlowing();

    public FluidState getSource(boolean falling) {
        return getSource() instanceof FlowingFluid source ? source.state(8, falling) : getSource().defaultFluidState();
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return getFlowing() instanceof FlowingFluid flowing ? flowing.state(amount, falling) : getFlowing().defaultFluidState();
    }

    @Override
    public boolean isSame(Fluid other) {
        return other == getSource() || other == getFlowing();
    }

    @Override
    protected boolean isSource(FluidState state) {
        return this == getSource();
    }

    // The registered liquid block holding this fluid, at the level that matches the state.
    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        if (liquidBlock == null) {
            for (Block block : BuiltInRegistries.BLOCK) {
                if (block instanceof LiquidBlock && block.defaultBlockState().getFluidState().getType().isSame(this)) {
                    liquidBlock = block;
                    break;
                }
            }
            if (liquidBlock == null) return super.createLegacyBlock(state);
        }
        BlockState block = liquidBlock.defaultBlockState();
        if (state.isSource()) return block;
        // A falling flow gets level 8 whatever its amount, unlike the game, which adds 8 to the
        // flowing level: amount 3 falling gives 13 there but 8 here.
        return block.setValue(LiquidBlock.LEVEL, state.isFalling() ? 8 : 8 - Math.max(1, Math.min(8, state.getAmount())));
    }
}
