/*
 * Implements a battery-powered mining laser in two phases. A right-click on the server calls fire,
 * which first walks the look ray and collects candidate blocks without touching them. It then
 * breaks those blocks in order while energy and break permission last, charging 2000 EU for each
 * block actually destroyed. Afterwards it draws a particle beam and plays a sound, and use starts
 * the cooldown.
 */
package com.belvatix.item;

import com.belvatix.energy.VoltageTier;
import com.belvatix.toolkit.PlayerBreaks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The mining laser. Right-click breaks up to 8 blocks along the look ray,
 * each costing 2000 EU from the built-in battery, then cools down.
 */
public class MiningLaserItem extends BatteryItem {
    /**
     * The scan steps 0.25 blocks from 0.5 to 24, so one shot samples at most 95 points along the
     * ray.
     */
    public static final int RANGE = 24;   // maximum beam length, blocks
    public static final int MAX_BLOCKS = 8;
    private static final int COOLDOWN = 10;

    public MiningLaserItem(Properties properties) {
        super(properties, VoltageTier.EV, 6_400_000L);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Runs on both sides before the server check. With less than one block's cost stored, the
        // click fails and no cooldown starts.
        if (energy(stack) < 2000L) return InteractionResult.FAIL;
        if (level instanceof ServerLevel server) {
            fire(server, player, stack);
            // The cooldown is applied only on the server, and is added even when fire broke
            // nothing.
            player.getCooldowns().addCooldown(stack, COOLDOWN);
        }
        return InteractionResult.SUCCESS;
    }

    /** Burns a line and returns how many blocks were broken. */
    public int fire(ServerLevel server, Player player, ItemStack stack) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Scan the whole ray (capped) before spending any energy.
        List<BlockPos> blocks = new ArrayList<>();
        for (double d = 0.5; d <= RANGE && blocks.size() < MAX_BLOCKS; d += 0.25) {
            BlockPos pos = BlockPos.containing(eye.add(look.scale(d)));
            // Consecutive 0.25 steps often land in the same cell, so a cell that is already listed
            // is skipped rather than counted twice.
            if (blocks.contains(pos)) continue;
            BlockState state = server.getBlockState(pos);
            if (state.isAir() || state.getBlock() instanceof LiquidBlock) continue;
            float hardness = state.getDestroySpeed(server, pos);
            // A hardness of exactly 50 still passes; only values above it end the scan.
            if (hardness < 0 || hardness > 50) break; // unbreakable or too hard: the beam stops
            if (!player.mayUseItemAt(pos, Direction.UP, stack)) break;
            blocks.add(pos);
        }
        // Energy and break permission gate the actual break loop.
        int broken = 0;
        // The break loop is bracketed by begin and end, with end in finally so it runs even if a
        // break throws.
        com.belvatix.toolkit.PlayerBreaks.begin();
        try {
            for (BlockPos pos : blocks) {
                // Energy is rechecked for every block. For example, with 5000 EU stored, two
                // blocks break (5000 to 3000 to 1000) and the loop then stops.
                if (energy(stack) < 2000L) break;
                if (!com.belvatix.toolkit.PlayerBreaks.mayBreak(server, pos, player)) break;
                // Energy is deducted only when destroyBlock reports success. Creative players
                // break blocks without drops.
                if (server.destroyBlock(pos, !player.isCreative(), player)) {
                    setEnergy(stack, energy(stack) - 2000L);
                    broken++;
                }
            }
        } finally {
            com.belvatix.toolkit.PlayerBreaks.end();
        }
        // The beam length is measured to the centre of the last scanned block, even if fewer
        // blocks were broken. With nothing scanned, it defaults to 6 blocks.
        double stopAt = blocks.isEmpty() ? 6 : Math.sqrt(blocks.getLast().distToCenterSqr(eye));
        for (double d = 1; d < stopAt; d += 0.5) {
            Vec3 p = eye.add(look.scale(d));
            server.sendParticles(ParticleTypes.END_ROD, p.x, p.y - 0.1, p.z, 1, 0, 0, 0, 0);
        }
        server.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.6f, 1.8f);
        return broken;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        // Passes 2000 as the argument so the tooltip can show the per-block energy cost.
        tooltip.accept(Component.translatable("tooltip.belvatix.mining_laser", 2000).withStyle(ChatFormatting.GRAY));
    }
}
