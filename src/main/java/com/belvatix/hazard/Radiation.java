package com.belvatix.hazard;

import java.util.function.ToIntBiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * How radioactive a place is right now.
 *
 * <p>The level at a spot is the {@link #fallout} the world remembers lying
 * there, plus the item entities within {@link #RANGE}. A player's reading adds
 * what they carry in their inventory.
 */
public final class Radiation {

    /**
     * Item entities are counted within a 17-block cube around the position.
     */
    public static final int RANGE = 8;

    /** Fallout level at a position; zero until {@link Fallout#install()} replaces it. */
    public static ToIntBiFunction<ServerLevel, BlockPos> fallout = (level, pos) -> 0;

    public static int level(ServerLevel level, BlockPos pos) {
        int total = fallout.applyAsInt(level, pos);
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(pos).inflate(RANGE))) {
            // Sums every stack, weighted by count: 64 items of level 2 add 128.
            total += strength(item.getItem());
        }
        return total;
    }

    /** The level around this player plus everything in their inventory. */
    public static int reading(ServerLevel level, Player player) {
        int total = level(level, player.blockPosition());
        for (ItemStack stack : player.getInventory()) {
            // Carried items are not item entities, so they are never counted twice.
            total += strength(stack);
        }
        return total;
    }

    private static int strength(ItemStack stack) {
        return Hazards.radiation(stack) * stack.getCount();
    }

    private Radiation() {
    }
}
