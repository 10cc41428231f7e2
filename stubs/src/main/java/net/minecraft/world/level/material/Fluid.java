// Stand-in for the host: a kind of fluid.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    private FluidState defaultFluidState;

    protected Fluid() {
    }

    public FluidType getFluidType() {
        throw new IllegalStateException("Fluid " + this + " has no fluid type");
    }

    /** Ticks between two flow steps. */
    public int getTickDelay(LevelReader level) {
        // Every fluid here waits 5 ticks, lava included, whereas the game's lava waits 30 ticks
        // (10 in the Nether).
        return 5;
    }

    public Item getBucket() {
        return Items.AIR;
    }

    public final FluidState defaultFluidState() {
        if (defaultFluidState == null) defaultFluidState = new FluidState(this, isEmpty() ? 0 : 8, false);
        return defaultFluidState;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    public boolean is(TagKey<Fluid> tag) {
        return builtInRegistryHolder().is(tag);
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    protected boolean isEmpty() {
        return false;
    }

    protected boolean isSource(FluidState state) {
        return !isEmpty();
    }

    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }

    // A state of this fluid with the given amount; for the host's flowing fluids.
    protected final FluidState state(int amount, boolean falling) {
        return new FluidState(this, amount, falling);
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.FLUID.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
