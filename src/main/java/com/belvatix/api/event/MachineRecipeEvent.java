package com.belvatix.api.event;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jspecify.annotations.Nullable;

/**
 * Base of the machine-recipe events. {@link #getRecipe()} is null when the
 * recipe is unknown.
 */
public abstract class MachineRecipeEvent extends Event {
    /**
     * Only Start is cancellable; Finish can only be observed.
     */
    private final ServerLevel level;
    private final BlockPos pos;
    /**
     * Null means the machine does not know which recipe it is working.
     */
    @Nullable
    private final Identifier recipe;

    protected MachineRecipeEvent(ServerLevel level, BlockPos pos, @Nullable Identifier recipe) {
        this.level = level;
        this.pos = pos;
        this.recipe = recipe;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** The recipe being worked, if the machine knows it. */
    @Nullable
    public Identifier getRecipe() {
        return recipe;
    }

    /** Fired before a recipe starts; cancel to abort this recipe. */
    public static final class Start extends MachineRecipeEvent implements ICancellableEvent {
        public Start(ServerLevel level, BlockPos pos, @Nullable Identifier recipe) {
            super(level, pos, recipe);
        }
    }

    /** Fired when a recipe finishes, with a snapshot of its outputs. */
    public static final class Finish extends MachineRecipeEvent {
        private final List<ItemStack> outputs;

        public Finish(ServerLevel level, BlockPos pos, @Nullable Identifier recipe, List<ItemStack> outputs) {
            super(level, pos, recipe);
            // List.copyOf rejects a null list or null element and copies only the list; the
            // ItemStacks themselves are shared with the caller.
            this.outputs = List.copyOf(outputs);
        }

        /** Immutable snapshot of what this craft produced. */
        public List<ItemStack> getOutputs() {
            return outputs;
        }
    }
}
