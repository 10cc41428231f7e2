// Stand-in for the host: a fluid at a place, with its amount and whether it is a source.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    /**
     * Each call builds a new state, unlike the game, whose fluid states are shared instances from
     * the fluid's state definition.
     */
    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    boolean isFalling() {
        return falling;
    }

    public boolean isEmpty() {
        return type.isEmpty();
    }

    public boolean isSource() {
        return type.isSource(this);
    }

    public boolean isSourceOfType(Fluid fluid) {
        return type == fluid && isSource();
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    public BlockState createLegacyBlock() {
        return type.createLegacyBlock(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState s && s.type == type && s.amount == amount && s.falling == falling;
    }

    @Override
    public int hashCode() {
        return (System.identityHashCode(type) * 31 + amount) * 2 + (falling ? 1 : 0);
    }

    @Override
    public String toString() {
        return "FluidState{" + type + ", amount=" + amount + (falling ? ", falling" : "") + "}";
    }
}
