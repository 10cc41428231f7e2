/*
 * Runs a bee skep that fills with honey over time. A server tick fires only every 200 game ticks,
 * offset by position, and decides the weather and a one-in-four swarm roll before handing them to
 * step. An empty skep becomes occupied when the roll hits and a hive block or a bee is near. An
 * occupied skep in fair weather turns nearby flowers into work, and every 120 work raises the
 * honey level by one. The work counter is saved with the block so progress survives reloads.
 */
package com.belvatix.hearth;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.energy.Sunlight;
import com.belvatix.nature.NatureBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class SkepBlockEntity extends BlockEntity implements InfoProvider {
    /**
     * Progress toward the next honey level, kept between 0 and 119 after each step; it is saved
     * under "work".
     */
    private int work;

    public SkepBlockEntity(BlockPos pos, BlockState state) {
        super(HearthBlocks.SKEP_ENTITY.get(), pos, state);
    }

    public int work() {
        return work;
    }

    public void serverTick(ServerLevel level) {
        // Adding the packed position spreads skeps over different ticks, so they do not all scan
        // on the same tick.
        if ((level.getGameTime() + worldPosition.asLong()) % 200L != 0L) return;
        boolean fair = Sunlight.bright(level) && !level.isRainingAt(worldPosition.above());
        step(level, fair, level.getRandom().nextInt(4) == 0);
    }

    /** One slow tick; the weather and the swarm roll are handed in. */
    public void step(ServerLevel level, boolean fair, boolean swarm) {
        BlockState state = getBlockState();
        // An empty skep never makes honey; it can only be claimed by a swarm on this tick.
        if (!state.getValue(SkepBlock.OCCUPIED)) {
            if (swarm && hiveNearby(level)) {
                level.setBlock(worldPosition, state.setValue(SkepBlock.OCCUPIED, true), Block.UPDATE_ALL);
            }
            return;
        }
        // Rain, dim light or a full skep halts everything below, including pollination and the
        // save mark.
        if (!fair || SkepBlock.full(state)) return;
        int flowers = flowers(level);
        if (flowers == 0) return; // no flowers nearby, no honey
        // The flower count is capped at 8, so the fastest rate is 120 / 8 = 15 slow ticks per
        // honey level, which is 3000 game ticks; two flowers need 60 slow ticks.
        work += flowers;
        // Subtracting 120 instead of zeroing keeps any overshoot, for example 118 + 5 leaves 3.
        if (work >= 120) {
            work -= 120;
            level.setBlock(worldPosition,
                    state.setValue(SkepBlock.HONEY, state.getValue(SkepBlock.HONEY) + 1),
                    Block.UPDATE_ALL);
        }
        pollinate(level);
        setChanged();
    }

    /**
     * Scans a 13-block cube for the listed hive blocks, then falls back to any bee within 6 blocks
     * of the skep.
     */
    public boolean hiveNearby(ServerLevel level) {
        int r = 6;
        for (BlockPos pos : BlockPos.betweenClosed(
                worldPosition.offset(-r, -r, -r), worldPosition.offset(r, r, r))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(NatureBlocks.WILD_BEEHIVE.get()) || state.is(Blocks.BEE_NEST) || state.is(Blocks.BEEHIVE))
                return true;
        }
        return !level.getEntitiesOfClass(Bee.class, new AABB(worldPosition).inflate(r)).isEmpty();
    }

    /**
     * Counts flower-tagged blocks in a 7×3×7 box around the skep and stops at 8, which is also the
     * most step can add per tick.
     */
    public int flowers(ServerLevel level) {
        int r = 3;
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(
                worldPosition.offset(-r, -1, -r), worldPosition.offset(r, 1, r))) {
            if (level.getBlockState(pos).is(BlockTags.FLOWERS) && ++n >= 8) break;
        }
        return n;
    }

    /** A random spot nearby gets a random tick if it holds a crop. */
    private void pollinate(ServerLevel level) {
        int r = 3;
        // Picks a spot in the same 7×3×7 box that flowers scans, which is x and z from -3 to 3 and
        // y from -1 to 1.
        BlockPos pos = worldPosition.offset(level.getRandom().nextInt(2 * r + 1) - r,
                level.getRandom().nextInt(3) - 1, level.getRandom().nextInt(2 * r + 1) - r);
        BlockState crop = level.getBlockState(pos);
        if (crop.getBlock() instanceof CropBlock && crop.isRandomlyTicking())
            crop.randomTick(level, pos, level.getRandom());
    }

    @Override
    public void addInfo(List<Component> lines) {
        BlockState state = getBlockState();
        if (!state.getValue(SkepBlock.OCCUPIED)) {
            lines.add(Component.translatable("message.belvatix.skep_empty"));
            return;
        }
        lines.add(Component.translatable("message.belvatix.skep_honey",
                state.getValue(SkepBlock.HONEY), 4));
        // The flower warning is only added on the server, where flowers can scan the level.
        if (level instanceof ServerLevel server && flowers(server) == 0)
            lines.add(Component.translatable("message.belvatix.skep_no_flowers"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        work = input.getIntOr("work", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("work", work);
    }
}
