/*
 * Turns stored steam into energy and pushes it onto the energy net. Steam enters a 16000 mb tank
 * through acceptSteam. Each serverTick burns up to 64 mb of it, in even amounts only, and
 * TechyConfig converts each pair into energy for a buffer capped at ELEC_CAP. The tick then offers
 * at most one packet at the turbine tier's voltage to EnergyNet. The tank, the buffer and the last
 * tick's output are shown to the menu through data. The tank and the buffer are saved and loaded;
 * generatedLastTick is not saved, so it reads zero after loading until the next tick refills it.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySource;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.SteamConsumer;
import com.belvatix.menu.SteamTurbineMenu;
import com.belvatix.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A steam turbine. Burns stored steam into energy and sends it into the energy net
 * at the turbine tier's voltage. It has no item slots.
 */
public class SteamTurbineBlockEntity extends MachineBlockEntity implements SteamConsumer, EnergySource {

    private static final int[] NO_SLOTS = new int[0];
    /**
     * Ceiling of the energy buffer: it bounds how much steam a tick may burn, and it clamps the
     * buffer after generation.
     */
    private static final int ELEC_CAP = 4096;

    private final FluidTank steam = new FluidTank(16000, fluid -> fluid.isSame(ModFluids.STEAM.get()), true, false, this::setChanged);

    private int energy;
    private int generatedLastTick;

    /**
     * Menu sync slots: index 0 is steam, 1 is energy and 2 is the last tick's generation. set
     * ignores index 0, so the steam level is never written through this object.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> steam.amount();
                case 1 -> energy;
                case 2 -> generatedLastTick;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 1 -> energy = value;
                case 2 -> generatedLastTick = value;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public SteamTurbineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STEAM_TURBINE.get(), pos, state, 0);
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.MINECART_INSIDE;
    }

    @Override
    public int outputVoltage() {
        return ElectricBalance.TURBINE_TIER.voltage;
    }

    @Override
    public void serverTick(ServerLevel level) {
        int energyBefore = energy;
        // Burn steam for energy, capped by the room left in the buffer
        // and by at most 64 mb per tick.
        int roomSteam = (int) Math.min(Integer.MAX_VALUE / 2L, TechyConfig.fuelFor(ELEC_CAP - energy)) * 2;
        int used = Math.max(0, Math.min(Math.min(steam.amount(), 64), roomSteam));
        // Example: with 15 mb stored and enough room, used goes from 15 to 14. That drains 14 mb,
        // converts 7 pairs, and leaves 1 mb in the tank for a later tick.
        used -= (used % 2);  // burn in whole pairs so we never drain mb we can't convert
        steam.drain(used);
        generatedLastTick = TechyConfig.generated(used / 2);
        energy = Math.min(ELEC_CAP, energy + generatedLastTick);

        // Send at most one packet per tick at the turbine's voltage.
        int voltage = ElectricBalance.TURBINE_TIER.voltage;
        // packets is 0 or 1. It becomes 1 once the buffer holds at least one voltage's worth of
        // energy.
        int packets = Math.min(1, energy / voltage);
        if (packets > 0) {
            // The buffer loses one voltage's worth for each packet the net reports as sent. Energy
            // that was not sent stays in the buffer for the next tick.
            energy -= EnergyNet.get(level).send(level, worldPosition, voltage, packets) * voltage;
        }
        setLit(generatedLastTick > 0);
        // Passes whether this tick generated energy or changed the buffer, for example by sending
        // a packet.
        changedWhile(generatedLastTick > 0 || energy != energyBefore);
    }

    public FluidTank steamTank() {
        return steam;
    }

    @Override
    public int acceptSteam(int amount) {
        return steam.fill(ModFluids.STEAM.get(), amount);
    }

    @Override public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.fluid(steam));
        lines.add(Component.translatable("gui.belvatix.generating", generatedLastTick));
    }

    // --- Item handling: none (steam in, electric out) ---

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

    // --- Menu ---

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.belvatix.steam_turbine");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new SteamTurbineMenu(containerId, inventory, this, data);
    }

    // --- Persistence ---

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A saved steam amount above the tank's capacity is clamped down on load.
        steam.setContents(ModFluids.STEAM.get(), Math.min(steam.capacity(), input.getIntOr("steam", 0)));
        energy = input.getIntOr("energy", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("steam", steam.amount());
        output.putInt("energy", energy);
    }
}
