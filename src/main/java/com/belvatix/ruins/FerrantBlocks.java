package com.belvatix.ruins;

import com.belvatix.material.StoneType;
import com.belvatix.registry.ModBlocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The complex's block palette: the mod's stones, waxed vanilla copper, and
 * vanilla stone blocks as decay.
 */
final class FerrantBlocks {

    /**
     * Looks up the mod's block for this stone type and variant and returns its default state.
     */
    static BlockState stone(StoneType type, StoneType.Variant variant) {
        return ModBlocks.STONES.get(type).get(variant).get().defaultBlockState();
    }

    /** The building stone: black granite bricks. */
    static BlockState wall() {
        return stone(StoneType.BLACK_GRANITE, StoneType.Variant.BRICKS);
    }

    /** Trim: polished basalt. */
    static BlockState trim() {
        return stone(StoneType.BASALT, StoneType.Variant.POLISHED);
    }

    /** Floors: polished black granite. */
    static BlockState floor() {
        return stone(StoneType.BLACK_GRANITE, StoneType.Variant.POLISHED);
    }

    /** Rubble: black granite cobblestone. */
    static BlockState rubble() {
        return stone(StoneType.BLACK_GRANITE, StoneType.Variant.COBBLESTONE);
    }

    /**
     * A worn wall block. Called with a noise value; lower means more decayed.
     */
    static BlockState wornWall(double n) {
        // Below 0.10 gives rubble, 0.10 to 0.18 mossy cobblestone, 0.18 to 0.26 cracked stone
        // bricks, and anything higher black granite bricks. The checks run in ascending order, so
        // reordering them changes the bands.
        if (n < 0.10) {
            return rubble();
        }
        if (n < 0.18) {
            return net.minecraft.world.level.block.Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }
        if (n < 0.26) {
            return net.minecraft.world.level.block.Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        return wall();
    }

    /** A worn floor block; lower noise means more decayed. */
    static BlockState wornFloor(double n) {
        // Below 0.08 gives gravel, 0.08 to 0.16 rubble, 0.16 to 0.22 mossy cobblestone, and
        // anything higher polished black granite.
        if (n < 0.08) {
            return net.minecraft.world.level.block.Blocks.GRAVEL.defaultBlockState();
        }
        if (n < 0.16) {
            return rubble();
        }
        if (n < 0.22) {
            return net.minecraft.world.level.block.Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }
        return floor();
    }

    /** Piping: waxed weathered copper bars. */
    static BlockState pipe() {
        // Waxed copper keeps its weathered stage instead of oxidizing further.
        return net.minecraft.world.level.block.Blocks.COPPER_BARS
                .waxed().weathered().defaultBlockState();
    }

    /** Pipe blocks: waxed oxidized cut copper. */
    static BlockState pipeBlock() {
        return net.minecraft.world.level.block.Blocks.CUT_COPPER
                .waxed().oxidized().defaultBlockState();
    }

    private FerrantBlocks() {
    }
}
