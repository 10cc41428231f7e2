/*
 * A colour-tinted frame block that entities can stand on from above but otherwise pass through. It
 * has no visual outline, and skylight passes down through it.
 */
package com.belvatix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A frame box: solid only for entities standing on top that are not descending,
 * passable otherwise, and letting skylight through.
 */
public class FrameBoxBlock extends Block {
    /** Tint colour. */
    public final int color;

    public FrameBoxBlock(BlockBehaviour.Properties properties, int color) {
        super(properties);
        this.color = color;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                           CollisionContext context) {
        // A full solid block only when the entity is above the top face and not descending; a
        // walker on top stands on it, a descending one drops through, and an entity inside moves
        // freely.
        return context.isAbove(Shapes.block(), pos, true) && !context.isDescending()
            ? Shapes.block() : Shapes.empty();
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos,
                                        CollisionContext context) {
        // An empty visual shape leaves the frame with no occluding outline.
        return Shapes.empty();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }
}
