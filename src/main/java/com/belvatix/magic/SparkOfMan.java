package com.belvatix.magic;

import com.belvatix.guide.CodexSecrets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * <b>The Spark of Man.</b> Drop a loose stone so that it comes to rest on or against stone, and a
 * small yellow light is born where it lay, and one rock is used up.
 *
 * <p>The light is a light-emitting block (level 15) with no collision that breaks instantly. The
 * Codex advancement is awarded only if a player threw the rock.
 */
public final class SparkOfMan {

    /**
     * Static members only; never instantiated.
     */
    private SparkOfMan() {}

    /**
     * Registered on the mod event bus by register(); SPARK.get() fails before then.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");

    /** The light itself. Instabreak, no collision, level 15. */
    public static final DeferredBlock<SparkBlock> SPARK = BLOCKS.registerBlock("spark_of_man",
            SparkBlock::new,
            props -> props.mapColor(MapColor.COLOR_YELLOW)
                    .lightLevel(s -> 15)
                    .instabreak()
                    .noCollision()
                    .noOcclusion()
                    .sound(SoundType.AMETHYST_CLUSTER));

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }

    /**
     * Per-tick check for a dropped rock. Strikes when the stone has come to rest on or against
     * stone.
     *
     * @return true if the spark was struck.
     */
    public static boolean onRockTick(ItemEntity rock) {
        // Client copies of the item entity and empty stacks never strike.
        if (!(rock.level() instanceof ServerLevel level) || rock.getItem().isEmpty()) {
            return false;
        }
        // Resting on the floor or pressed against a wall is required; a rock still in flight does
        // nothing.
        if (!(rock.onGround() || rock.horizontalCollision)) {
            return false;
        }
        // This is the block the rock occupies, which is where the spark will go.
        BlockPos at = rock.blockPosition();
        if (!touchesStone(level, rock, at)) {
            return false;
        }
        return strike(level, at, rock);
    }

    /** Places the spark and consumes one rock from the stack. Refuses to overwrite a solid block. */
    public static boolean strike(ServerLevel level, BlockPos at, ItemEntity rock) {
        // The spark goes into the rock's own cell, so that cell must be air or replaceable.
        BlockState here = level.getBlockState(at);
        // A spark block does not set replaceable, so a second rock resting in the same cell never
        // strikes again.
        if (!here.isAir() && !here.canBeReplaced()) {
            return false;
        }
        level.setBlockAndUpdate(at, SPARK.get().defaultBlockState());
        // The null player means everyone nearby hears it, the thrower included.
        level.playSound(null, at, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 0.8f, 1.3f);
        // The owner is set only for rocks a player threw or dropped. Rocks from other sources
        // still strike but award nothing.
        if (rock.getOwner() instanceof ServerPlayer thrower) {
            CodexSecrets.award(thrower, CodexSecrets.SPARK_ADVANCEMENT, "spark_of_man");
        }
        // Each strike uses one item. A stack of 5 leaves 4 behind in a cell that already holds a
        // spark.
        rock.getItem().shrink(1);
        if (rock.getItem().isEmpty()) {
            rock.discard();
        }
        return true;
    }

    public static boolean touchesStone(ServerLevel level, ItemEntity rock, BlockPos at) {
        // The floor counts only while the rock is on the ground.
        if (rock.onGround() && isStone(level.getBlockState(at.below()))) {
            return true;
        }
        if (rock.horizontalCollision) {
            // Only the four side neighbours at the same height are checked; diagonals and the
            // block above are not.
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (isStone(level.getBlockState(at.relative(side)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Overworld base stone plus cobblestone and stone bricks. Other stone-like blocks do not
     * count.
     */
    public static boolean isStone(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.STONE_BRICKS);
    }

    /**
     * The light. No collision, breaks on contact, and occupies a small band on the floor.
     */
    public static final class SparkBlock extends Block {
        /** A small centred square rising 4/16 from the floor. */
        private static final VoxelShape SHAPE = Block.box(6, 0, 6, 10, 4, 10);

        public SparkBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        /**
         * This outline is 4/16 wide on each side, centred, and 4/16 tall, rising from the floor.
         */
        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        /**
         * The collision shape is empty, so entities pass through. This matches noCollision() in
         * the block properties.
         */
        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.empty();
        }
    }
}
