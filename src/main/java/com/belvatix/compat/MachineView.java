/*
 * Presents any block entity as a read-only machine by checking which roles it implements. Voltage
 * comes from a sink's input limit, otherwise a source's output, otherwise 0, clamped at zero. The
 * tier is derived from that voltage. Entities that are not MachineBlockEntity report -1 for fill
 * and progress, and the LIT block state decides whether it is working.
 */
package com.belvatix.compat;

import com.belvatix.api.TechyEnergy;
import com.belvatix.api.TechyMachine;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A read-only {@link TechyMachine} view of a block entity: its energy, its
 * visible state and its info lines.
 */
record MachineView(BlockEntity entity) implements TechyMachine {

    @Override
    public Identifier blockId() {
        return BuiltInRegistries.BLOCK.getKey(entity.getBlockState().getBlock());
    }

    @Override
    public int tier() {
        int voltage = voltage();
        // A voltage exactly equal to a tier's voltage gives that tier's ordinal. Any other value,
        // including 0, falls through to TechyEnergy.tierFor.
        for (VoltageTier tier : VoltageTier.values()) {
            if (tier.voltage == voltage) return tier.ordinal();
        }
        return TechyEnergy.tierFor(voltage);
    }

    @Override
    public int voltage() {
        // An entity that is both a sink and a source reports its input voltage.
        if (entity instanceof EnergySink sink) return Math.max(0, sink.maxInputVoltage());
        if (entity instanceof EnergySource source) return Math.max(0, source.outputVoltage());
        return 0;
    }

    @Override
    public float energyFill() {
        return entity instanceof MachineBlockEntity machine ? machine.energyFill() : -1;
    }

    @Override
    public float progress() {
        return entity instanceof MachineBlockEntity machine ? machine.progressFill() : -1;
    }

    @Override
    public boolean working() {
        BlockState state = entity.getBlockState();
        // States without LIT count as idle, and checking for the property first keeps getValue
        // from throwing on them.
        return state.hasProperty(MachineBlock.LIT) && state.getValue(MachineBlock.LIT);
    }

    @Override
    public List<Component> status() {
        // The copy is unmodifiable.
        return List.copyOf(InfoProvider.gather(entity));
    }
}
