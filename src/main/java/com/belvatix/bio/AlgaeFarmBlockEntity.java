/*
 * Supplies the farm controller's hooks for an algae farm. It sets an HV minimum tier and a fixed
 * power draw and cycle length. It reports a missing-water message while stored water is below one
 * cycle's need, yields algae scaled by the bio yield setting, and drains that water. A sunlight
 * test at a roof point taken from the structure pattern and the block's facing picks the larger
 * sunlit yield and adds a line to the info readout.
 */
package com.belvatix.bio;

import com.belvatix.api.TechyBalance;
import com.belvatix.block.MachineBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.farm.FarmControllerBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/**
 * The algae farm: drinks water each cycle and yields algae, twice as much when its roof sees the
 * sky in daylight.
 */
public class AlgaeFarmBlockEntity extends FarmControllerBlockEntity {
    public AlgaeFarmBlockEntity(BlockPos pos, BlockState state) {
        super(BioBlocks.ALGAE_FARM_ENTITY.get(), pos, state, BioBlocks.ALGAE_FARM_PATTERN.get());
    }

    @Override
    protected VoltageTier minTier() {
        return VoltageTier.HV;
    }

    @Override
    protected int euPerTick() {
        return BioBalance.ALGAE_EU;
    }

    @Override
    protected int cycleTicks(ServerLevel level) {
        return BioBalance.ALGAE_CYCLE;
    }

    @Override
    protected @Nullable Component ready(ServerLevel level) {
        if (fluid(level, Fluids.WATER) < BioBalance.ALGAE_WATER) {
            return Component.translatable("message.belvatix.algae_needs_water", BioBalance.ALGAE_WATER);
        }
        return null;
    }

    @Override
    protected @Nullable List<ItemStack> harvest(ServerLevel level) {
        // Checks the water again so nothing is yielded if it fell short after ready.
        if (fluid(level, Fluids.WATER) < BioBalance.ALGAE_WATER) {
            return null;
        }
        // A sunlit cycle passes ALGAE_SUNLIT (8) to the yield scaling, while a dark one passes
        // ALGAE_DARK (4).
        int yield = TechyBalance.scale(TechyBalance.Key.BIO_YIELD, sunlit(level) ? BioBalance.ALGAE_SUNLIT : BioBalance.ALGAE_DARK, 1);
        return List.of(new ItemStack(BioBlocks.ALGAE.get(), yield));
    }

    @Override
    protected boolean consume(ServerLevel level) {
        if (fluid(level, Fluids.WATER) < BioBalance.ALGAE_WATER) {
            return false;
        }
        // The check above keeps this drain from asking for more water than is stored.
        drainFluid(level, Fluids.WATER, BioBalance.ALGAE_WATER);
        return true;
    }

    /** Whether the block above the structure's roof sees the sky and it is bright outside. */
    public boolean sunlit(ServerLevel level) {
        // The pattern offset 1, 2, 1 is turned into world space from the controller's position and
        // facing, so the roof point follows the structure's rotation.
        BlockPos roof = structure.pattern().toWorld(level, worldPosition,
                getBlockState().getValue(MachineBlock.FACING), 1, 2, 1);
        // Both must hold, so a covered roof or a dark sky gives the dark yield.
        return level.canSeeSky(roof.above()) && level.isBrightOutside();
    }

    @Override
    public void addInfo(List<Component> lines) {
        super.addInfo(lines);
        // Only on the server with a formed structure, since sunlit needs a ServerLevel and a valid
        // pattern position.
        if (level instanceof ServerLevel server && structure.isFormed()) {
            lines.add(Component.translatable(sunlit(server) ? "message.belvatix.algae_sunlit" : "message.belvatix.algae_lamps"));
        }
    }
}
