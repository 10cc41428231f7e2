package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.CombustionGeneratorBlock;
import com.belvatix.compat.DataMapValues;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.menu.CombustionGeneratorMenu;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.space.Combustion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/**
 * The combustion generator: burn fuel items or liquid fuel, keep the change, send into the energy net.
 * <p>
 * One class handles every tier; the tier is a number here, taken from the block.
 * <p>
 * Slot 0 is the fuel. There is no input slot: combustion has no recipes.
 */
public class CombustionGeneratorBlockEntity extends MachineBlockEntity implements EnergySource {

    public static final int FUEL = 0;
    private static final int[] FUEL_SLOTS = {FUEL};

    private final VoltageTier tier;

    /** Burn-ticks left, and the figure they started from — the GUI's flame height. */
    private int fuelTicks;
    private int fuelTicksTotal;
    private int energy;

    /** The liquid fuel tank: accepts fluids with a fuel value of at least 8. */
    private final FluidTank fuelTank = new FluidTank(
            8_000, f -> ModFluids.fuelValue(f) >= 8, true, false, this::setChanged);
    /** Burn-ticks the last dispatch left over, so a fuel that does not divide stays honest. */
    private int fuelRest;

    /** The combustion air supply; reports when the fire is starved of air. */
    private final Combustion.Breath breath = new Combustion.Breath(true, this::setChanged);

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                // Burn figures are clamped to a short's range for syncing.
                case 0 -> Math.min(fuelTicks, Short.MAX_VALUE);
                case 1 -> Math.min(fuelTicksTotal, Short.MAX_VALUE);
                case 2 -> energy;
                // The GUI needs the tier so it can size the energy bar.
                case 3 -> tier.ordinal();
                // The fuel tank: fluid registry id, then amount.
                case 4 -> BuiltInRegistries.FLUID.getId(fuelTank.fluid());
                case 5 -> fuelTank.amount();
                case 6 -> breath.starved() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int i, int value) {}

        @Override
        public int getCount() {
            return 7;
        }
    };

    public CombustionGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COMBUSTION_GENERATOR.get(), pos, state, 1);
        // The block must be a CombustionGeneratorBlock, or this cast throws.
        this.tier = ((CombustionGeneratorBlock) state.getBlock()).tier;
    }

    public FluidTank fuelTank() {
        return fuelTank;
    }

    // ==== Liquid burning ==========================================================================

    /** The fuel tank combined with the air tank, built lazily for levels that need oxygen. */
    private ResourceHandler<FluidResource> withBreath;

    public ResourceHandler<FluidResource> fluidInputs() {
        if (level == null || !Combustion.needsOxygen(level)) return fuelTank;
        // Built once and reused on later calls.
        if (withBreath == null) {
            withBreath = new CombinedResourceHandler<>(fuelTank, breath.tank());
        }
        return withBreath;
    }

    /** The energy this tier may bank. */
    public static int capacity(VoltageTier tier) {
        return ElectricBalance.buffer(tier.voltage, 64);
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.FIRE_AMBIENT;
    }

    /** Burn-ticks consumed per tick at this tier: the voltage divided by 8. */
    public static int burnRate(VoltageTier tier) {
        // Integer division: a voltage of 32 burns 4 burn-ticks a tick; a voltage below 8 burns
        // none.
        return tier.voltage / 8;
    }

    @Override
    public int outputVoltage() {
        return tier.voltage;
    }

    @Override
    public void serverTick(ServerLevel level) {
        int energyBefore = energy;
        boolean lit = false;
        int burn = burnRate(tier);

        // Only stoke and burn while the buffer has room for a packet.
        if ((long) energy + tier.voltage <= capacity(tier)) {
            // 1. Keep the fire stoked whenever it has burned down below a tick's worth.
            if (fuelTicks < burn) {
                ItemStack fuel = items.get(FUEL);
                int time = fuel.isEmpty() ? 0 : DataMapValues.burnTicks(fuel,
                        ResolvableInt.getFromItem(fuel, DataComponents.COOKING_FUEL, CookingFuel::burnTime,
                                getLootContext(level, fuel), 0));
                if (time > 0) {
                    fuelTicks += time;
                    fuelTicksTotal = fuelTicks;
                    // Burn the item, not just its duration: a bucket's remainder comes back to the slot.
                    ItemStackTemplate remainder = fuel.getCraftingRemainder();
                    fuel.shrink(1);
                    if (fuel.isEmpty() && remainder != null) items.set(FUEL, remainder.create());
                }
                // The same feed from the TANK — after the slot, so solid fuel always wins.
                int perMb = ModFluids.fuelValue(fuelTank.fluid()) / 8;
                if (time <= 0 && perMb > 0) {
                    // Rounds up to the mB needed to cover the shortfall, capped by what the tank
                    // holds. Example: burn 4, fuelTicks 1, perMb 2 gives (3 + 1) / 2 = 2 mB.
                    int mb = Math.min(fuelTank.amount(), (burn - fuelTicks + perMb - 1) / perMb);
                    // The carried rest is added before dividing, so fractions are not lost.
                    // Example: fuel value 12 and 1 mB gives 12, which is 1 burn-tick with 4
                    // carried; the next 1 mB gives 16, which is 2 burn-ticks with 0 carried.
                    long burnTicks = (long) mb * ModFluids.fuelValue(fuelTank.fluid()) + fuelRest;
                    fuelTank.drain(mb);
                    fuelTicks += (int) (burnTicks / 8);
                    fuelRest = (int) (burnTicks % 8);
                    // Never below fuelTicks, so the flame never reads above full.
                    fuelTicksTotal = Math.max(burn, fuelTicks);
                }
            }

            // 2. Burn a tick's worth, limited to what the remaining buffer room can take.
            int fits = (int) Math.min(Integer.MAX_VALUE, TechyConfig.fuelFor((long) capacity(tier) - energy) / 8);
            if (fuelTicks > 0 && fits > 0
                    && Combustion.mayBurn(level, worldPosition, breath, Math.min(Math.min(burn, fuelTicks), fits), List.of())) {
                int burned = Math.min(Math.min(burn, fuelTicks), fits);
                fuelTicks -= burned;
                // Energy is clamped to capacity even if the config conversion gives more than the
                // room.
                energy = (int) Math.min(capacity(tier), (long) energy + TechyConfig.generated(burned * 8));
                lit = true;
            }
        }

        // 3. Push at most ONE packet of this tier's voltage, when the buffer can pay for it.
        int packets = Math.min(1, energy / tier.voltage);
        if (packets > 0) {
            int sent = EnergyNet.get(level).send(level, worldPosition, tier.voltage, packets);
            // Only the packets the net reports as sent are paid for.
            energy -= sent * tier.voltage;
        }

        setLit(lit);
        changedWhile(lit || energy != energyBefore);
    }

    @Override
    public float energyFill() {
        return (float) energy / capacity(tier);
    }

    @Override
    public void addInfo(List<Component> lines) {
        upgradeInfo(lines);
        lines.add(InfoProvider.energy(energy, capacity(tier)));
        if (fuelTank.amount() > 0) lines.add(InfoProvider.fluid(fuelTank));
        Component starved = Combustion.reason(breath);
        if (starved != null) lines.add(starved);
    }

    // ==== Storage =================================================================================

    @Override
    public int[] getSlotsForFace(Direction side) {
        return FUEL_SLOTS;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return DataMapValues.isFuel(stack);
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Fuel stays in the slot; only non-fuel items, such as an empty bucket, can be pulled out.
        return !DataMapValues.isFuel(stack);
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new CombustionGeneratorMenu(containerId, inventory, this, data);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        fuelTicks = input.getIntOr("fuel_ticks", 0);
        fuelTicksTotal = input.getIntOr("fuel_ticks_total", 0);
        energy = input.getIntOr("energy", 0);
        fuelRest = input.getIntOr("fuel_rest", 0);
        // A missing or unknown id loads as an empty tank.
        Fluid fluid = input.getString("fuel_fluid")
                .map(Identifier::tryParse)
                .map(BuiltInRegistries.FLUID::getValue)
                .orElse(Fluids.EMPTY);
        // The amount is read only for a known fluid, so an unknown id never leaves an amount with
        // no fluid.
        fuelTank.setContents(fluid, fluid == Fluids.EMPTY ? 0
                : input.getIntOr("fuel_amount", 0));
        breath.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        breath.save(output);
        output.putInt("fuel_ticks", fuelTicks);
        output.putInt("fuel_ticks_total", fuelTicksTotal);
        output.putInt("energy", energy);
        output.putInt("fuel_rest", fuelRest);
        // Nothing is written for an empty tank; on loading, the missing id then gives an empty
        // tank.
        if (fuelTank.amount() > 0) {
            output.putString("fuel_fluid",
                    BuiltInRegistries.FLUID.getKey(fuelTank.fluid()).toString());
            output.putInt("fuel_amount", fuelTank.amount());
        }
    }

    @Override
    public int pollutionPerSecond() {
        // Pollution doubles with each tier above LV.
        return 20 << (tier.ordinal() - VoltageTier.LV.ordinal());
    }
}
