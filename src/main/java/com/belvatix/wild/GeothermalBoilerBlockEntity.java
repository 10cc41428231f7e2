/*
 * Turns water into steam for a geothermal boiler and feeds the steam to the fluid network. Every
 * 20 ticks serverTick runs work for those 20 ticks at the rate given by the block's HEAT. Each mB
 * of water drained yields 160 mB of steam, and paid carries the unused part of a drained mB over
 * to later runs. Tank changes mark the entity through setChanged, and both tank contents and paid
 * are written to and read back from saved data.
 */
package com.belvatix.wild;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** Water and steam tanks of the geothermal boiler; one mB of water yields 160 mB of steam.
 *  The heat-source count is read from the block state, never scanned per tick. */
public class GeothermalBoilerBlockEntity extends BlockEntity implements InfoProvider {

    /**
     * Takes plain or distilled water, up to 4000 mB.
     */
    private final FluidTank water = new FluidTank(4000, fluid ->
            fluid.isSame(Fluids.WATER) || fluid.isSame(ModFluids.get(FluidKind.DISTILLED_WATER)),
            true, false, this::setChanged);
    private final FluidTank steam = new FluidTank(4000,
            fluid -> fluid.isSame(ModFluids.STEAM.get()), false, true, this::setChanged);
    /**
     * One view over both tanks, water first, handed to player container interactions.
     */
    private final ResourceHandler<FluidResource> fluids = new CombinedResourceHandler<>(water, steam);

    /**
     * Steam in mB already paid for by drained water but not yet made; it stays below 160 after
     * each run of work.
     */
    private int paid;
    /**
     * Average steam made per tick in the last run of work, rounded down.
     */
    private int lastPerTick;

    public GeothermalBoilerBlockEntity(BlockPos pos, BlockState state) {
        super(WildBlocks.GEOTHERMAL_BOILER_ENTITY.get(), pos, state);
    }

    public ResourceHandler<FluidResource> fluids() { return fluids; }
    public FluidTank water() { return water; }
    public FluidTank steam() { return steam; }

    public int lastPerTick() { return lastPerTick; }

    public void serverTick(ServerLevel level) {
        // Once a second; the position offset spreads boilers across the server's ticks.
        if ((level.getGameTime() + worldPosition.asLong()) % 20 != 0L) return;
        work(level, 20);
    }

    /** Boils for the given number of ticks, then pushes the steam into the fluid network. */
    public void work(ServerLevel level, int ticks) {
        int rate = GeothermalBoilerBlock.steamPerTick(getBlockState().getValue(GeothermalBoilerBlock.HEAT));
        // Free space in the steam tank limits output, so a full steam tank makes nothing.
        int want = Math.min(rate * ticks, steam.capacity() - steam.amount());
        // Steam already paid for in water is used first; only the shortfall drains the tank.
        int made = Math.min(want, paid + water.amount() * 160);
        if (made > 0) {
            if (made > paid) {
                // Rounds the shortfall up to whole mB: with heat 2 over 20 ticks, made is 120, so
                // from paid 0 one mB is drained and paid ends at 40; the next run drains one more
                // mB and leaves 80.
                int mb = (made - paid + 160 - 1) / 160;
                water.drain(mb);
                paid += mb * 160;
            }
            paid -= made;
            steam.fill(ModFluids.STEAM.get(), made);
        }
        // ticks must be above 0 for this division.
        lastPerTick = made / ticks;
        if (steam.amount() > 0) {
            // Only the amount that push returns is drained, so steam the network does not take
            // stays in the tank.
            steam.drain(FluidNet.get(level).push(level, worldPosition, ModFluids.STEAM.get(), steam.amount()));
        }
    }

    @Override
    public void addInfo(List<Component> lines) {
        int heat = getBlockState().getValue(GeothermalBoilerBlock.HEAT);
        lines.add(heat == 0
                ? Component.translatable("message.belvatix.geothermal_cold")
                : Component.translatable("message.belvatix.geothermal_heat", heat,
                        GeothermalBoilerBlock.steamPerTick(heat)));
        lines.add(Component.translatable("message.belvatix.geothermal_tanks", water.amount(), steam.amount()));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key, an unparsable name or a fluid the water tank rejects all fall back to
        // plain water.
        Fluid fluid = input.getString("water_fluid").map(Identifier::tryParse)
                .map(BuiltInRegistries.FLUID::getValue).orElse(Fluids.WATER);
        if (!water.isValid(0, FluidResource.of(fluid))) fluid = Fluids.WATER;
        // Saved amounts are clamped to tank capacity.
        water.setContents(fluid, Math.min(water.capacity(), input.getIntOr("water", 0)));
        steam.setContents(ModFluids.STEAM.get(), Math.min(steam.capacity(), input.getIntOr("steam", 0)));
        paid = input.getIntOr("paid", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("water", water.amount());
        // The fluid name is written only when there is water; on load, a missing name reads as
        // plain water.
        if (water.amount() > 0) {
            output.putString("water_fluid", BuiltInRegistries.FLUID.getKey(water.fluid()).toString());
        }
        output.putInt("steam", steam.amount());
        output.putInt("paid", paid);
    }
}
