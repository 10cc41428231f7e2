package com.belvatix.rocket;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * One block of a rocket hull: tiered shell, marked engine (0), body (1), or nose (2).
 */
public class RocketHullBlock extends Block {
    /**
     * Hull tiers run 1–6. segment rejects any tier or part outside the declared ranges.
     */
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 1, 6);
    /** 0 engine · 1 body · 2 nose. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 2);
    /**
     * These match the PART values.
     */
    public static final int ENGINE = 0, BODY = 1, NOSE = 2;

    public RocketHullBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly placed hull is a tier-1 engine.
        registerDefaultState(stateDefinition.any().setValue(TIER, 1).setValue(PART, ENGINE));
    }

    /** The hull state for this tier and part. */
    public BlockState segment(int tier, int part) {
        return defaultBlockState().setValue(TIER, tier).setValue(PART, part);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIER, PART);
    }
}
