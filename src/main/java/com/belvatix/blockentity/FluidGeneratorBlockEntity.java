/*
 * Each server tick the generator decides how much EU it wants: at most one packet of its tier's
 * voltage, further limited through TechyConfig.fuelFor by the free buffer space. It drains just
 * enough fuel to cover that in milli-EU and carries any unspent fraction in milliEu to the next
 * tick. Burning kinds must also pass a combustion check against their breath state before the EU
 * counts. Once the buffer holds a full packet, it is offered to the energy net. The tank, the
 * breath oxygen tank and a read-only ContainerData are what pipes and the menu see.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.FluidGeneratorBlock;
import com.belvatix.compat.DataMapValues;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.FluidGeneratorKind;
import com.belvatix.machine.SteamConsumer;
import com.belvatix.menu.FluidGeneratorMenu;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.space.Combustion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/**
 * A fluid generator: turns fuel from its tank into EU at a per-millibucket
 * rate and sends it into the energy network at its tier's voltage.
 */
public class FluidGeneratorBlockEntity extends MachineBlockEntity implements EnergySource, SteamConsumer {
    /**
     * Returned for every face, so item automation finds no slots.
     */
    private static final int[] NO_SLOTS = {};
    /**
     * Fuel tank capacity in millibuckets.
     */
    private static final int TANK = 16000;

    private final FluidGeneratorKind kind;
    private final VoltageTier tier;
    private final FluidTank tank;
    /**
     * Buffered EU, capped at capacity(tier) whenever generation adds to it.
     */
    private int energy;

    /** Whether this generator's kind burns its fuel and so needs oxygen where the air lacks it. */
    public boolean burns() {
        return burns(kind);
    }

    /** Same answer as {@link #burns()}, for a kind without a block entity. */
    public static boolean burns(FluidGeneratorKind kind) {
        return kind == FluidGeneratorKind.GAS_TURBINE
                || kind == FluidGeneratorKind.SEMI_FLUID
                || kind == FluidGeneratorKind.ROCKET_ENGINE;
    }

    /**
     * The handlers fluid may be piped into: the fuel tank, plus the oxygen
     * tank for a burning kind in a world that needs oxygen.
     */
    public ResourceHandler<FluidResource> fluidInputs() {
        // The plain fuel tank serves whenever the kind does not burn, there is no level yet, or
        // the world's air already supplies oxygen.
        if (!burns() || level == null || !Combustion.needsOxygen(level)) {
            return tank;
        }
        // Built once and reused, since both wrapped tanks are fixed for this entity's life.
        if (withBreath == null) {
            withBreath = new CombinedResourceHandler<>(tank, breath.tank());
        }
        return withBreath;
    }

    private ResourceHandler<FluidResource> withBreath;

    /**
     * Fuel energy already drained but not yet turned into whole EU, kept across ticks so the part
     * of a millibucket beyond a whole EU is not lost.
     */
    private int milliEu;
    /**
     * Oxygen state for burning kinds; it marks the entity changed when it moves.
     */
    private final Combustion.Breath breath = new Combustion.Breath(true, this::setChanged);
    /**
     * EU added in the latest tick, shown in the menu and info and used to light the block.
     */
    private int generatedLastTick;

    /**
     * Read-only view for the menu: the fluid's registry id, the amount, the energy, the tier and
     * kind ordinals, the last tick's output and a starved flag; set ignores writes.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> BuiltInRegistries.FLUID.getId(tank.fluid());
                case 1 -> tank.amount();
                case 2 -> energy;
                case 3 -> tier.ordinal();
                case 4 -> kind.ordinal();
                case 5 -> generatedLastTick;
                case 6 -> breath.starved() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Must match the indices 0 to 6 handled in get.
            return 7;
        }
    };

    public FluidGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.FLUID_GENERATOR.get(), pos, state, 0);
        // Assumes the state's block is a FluidGeneratorBlock; kind and tier are fixed from it for
        // the entity's life.
        FluidGeneratorBlock block = (FluidGeneratorBlock) state.getBlock();
        kind = block.kind;
        tier = block.tier;
        // The filter admits only fluids worth more than zero on this kind, so nothing else can be
        // piped in.
        tank = new FluidTank(TANK, fluid -> milliEuPerMb(fluid) > 0, true, false, this::setChanged);
    }

    /** Energy buffer for this tier, sized by {@link ElectricBalance#buffer}. */
    public static int capacity(VoltageTier tier) {
        return ElectricBalance.buffer(tier.voltage, 64L);
    }

    public FluidTank tank() {
        return tank;
    }

    public int storedEnergy() {
        return energy;
    }

    /**
     * What one millibucket of {@code fluid} is worth in milli-EU on this kind:
     * lava and the mod's fuels from the kind's own table, which
     * {@link DataMapValues} may override.
     */
    private int milliEuPerMb(Fluid fluid) {
        // Null for a fluid that is not one of the mod's kinds, which then falls back to 0 unless
        // it is lava.
        @Nullable FluidKind fuel = com.belvatix.fluid.ModFluids.kindOf(fluid);
        // The built-in value is the fallback a data map may replace.
        int builtIn = fluid.isSame(Fluids.LAVA)
                ? kind.milliEuPerLava()
                : fuel == null ? 0 : kind.milliEuPerMb(fuel);
        return DataMapValues.generatorMilliEuPerMb(kind, fluid, builtIn, 125);
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return switch (kind) {
            case STEAM_TURBINE -> SoundEvents.MINECART_INSIDE;
            case NAQUADAH_REACTOR, PLASMA_GENERATOR -> SoundEvents.BEACON_AMBIENT;
            default -> SoundEvents.FIRE_AMBIENT;
        };
    }

    @Override
    public int outputVoltage() {
        return tier.voltage;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Snapshot so a tick that only sends energy still counts as a change.
        int before = energy;
        int cap = capacity(tier);
        // Capped at one packet of tier voltage per tick, then by what the config allows for the
        // free space left in the buffer.
        int wanted = (int) Math.min(tier.voltage, TechyConfig.fuelFor(cap - energy));
        // Reset first so a tick that makes nothing reports 0.
        generatedLastTick = 0;
        if (wanted > 0) {
            int perMb = milliEuPerMb(tank.fluid());
            // Fuel is drained only when the carried milliEu falls short of the wanted amount.
            if (perMb > 0 && milliEu < wanted * 1000) {
                // Ceiling division: with wanted 32, milliEu 500 and perMb 2000, need is (32000 -
                // 500 + 1999) / 2000 = 16 mB, giving 32500 milli-EU.
                int need = (wanted * 1000 - milliEu + perMb - 1) / perMb;
                // A short tank drains to empty and yields less than wanted.
                int mb = Math.min(tank.amount(), need);
                tank.drain(mb);
                milliEu += mb * perMb;
            }
            // Only whole EU are produced; the remainder stays in milliEu.
            int possible = Math.min(wanted, milliEu / 1000);
            // Burning kinds also need oxygen to run; the others generate regardless.
            if (possible > 0 && burns() && !Combustion.mayBurnEu(level, worldPosition, breath, possible, List.of())) {
                // A refused burn makes nothing this tick, but the drained fuel stays in milliEu
                // for a later one.
                possible = 0;
            }
            milliEu -= possible * 1000;
            // The configured amount is added, and anything over the cap is lost.
            generatedLastTick = TechyConfig.generated(possible);
            energy = Math.min(cap, energy + generatedLastTick);
        }
        if (energy >= tier.voltage) {
            // Only full packets are sent; send's return value times the voltage is removed from
            // the buffer.
            energy -= EnergyNet.get(level).send(level, worldPosition, tier.voltage, 1) * tier.voltage;
        }
        setLit(generatedLastTick > 0);
        // Marks the entity changed only on ticks that generated or moved energy.
        changedWhile(generatedLastTick > 0 || energy != before);
    }

    @Override
    public int acceptSteam(int mb) {
        // Only a steam turbine takes steam, reporting how much went into the tank; every other
        // kind takes none.
        return kind == FluidGeneratorKind.STEAM_TURBINE
                ? tank.fill(ModFluids.STEAM.get(), mb) : 0;
    }

    @Override
    public float energyFill() {
        // Buffer fill as a fraction from 0 to 1 of this tier's capacity.
        return (float) energy / capacity(tier);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy, capacity(tier)));
        if (tank.amount() > 0) {
            lines.add(InfoProvider.fluid(tank));
        }
        lines.add(Component.translatable("gui.belvatix.generating", generatedLastTick));
        // Null unless the breath state is starved.
        Component starved = Combustion.reason(breath);
        if (starved != null) {
            lines.add(starved);
        }
    }

    @Override
    public int pollutionPerSecond() {
        return kind.pollutionPerSecond(tier);
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new FluidGeneratorMenu(containerId, inventory, this, data);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        breath.load(input);
        // Missing keys load as zero.
        energy = input.getIntOr("energy", 0);
        milliEu = input.getIntOr("milli_eu", 0);
        // An absent or unparsable id yields the empty fluid.
        Fluid fluid = input.getString("fuel_fluid")
                .map(Identifier::tryParse)
                .map(BuiltInRegistries.FLUID::getValue)
                .orElse(Fluids.EMPTY);
        // An empty fluid forces the amount to 0, whatever was stored.
        tank.setContents(fluid, fluid == Fluids.EMPTY ? 0 : input.getIntOr("fuel_amount", 0));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        breath.save(output);
        output.putInt("energy", energy);
        output.putInt("milli_eu", milliEu);
        // Fuel keys are written only for a non-empty tank, so loading then restores an empty one.
        if (tank.amount() > 0) {
            output.putString("fuel_fluid", BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
            output.putInt("fuel_amount", tank.amount());
        }
    }
}
