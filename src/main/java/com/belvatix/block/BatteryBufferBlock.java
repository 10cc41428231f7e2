package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Battery buffer / charge station. A buffer both takes in and puts out power;
 * a charger only takes power in.
 */
public class BatteryBufferBlock extends MachineBlock {

    /** Terminal voltage tier. */
    public final VoltageTier tier;
    /** Number of battery slots. */
    public final int slots;
    /** Charge-only station: it outputs no power. */
    public final boolean charger;

    public BatteryBufferBlock(BlockBehaviour.Properties properties, VoltageTier tier) {
        // Default is a four-slot buffer, not a charger.
        this(properties, tier, 4, false);
    }

    public BatteryBufferBlock(BlockBehaviour.Properties properties, VoltageTier tier, int slots, boolean charger) {
        super(properties);
        this.tier = tier;
        this.slots = slots;
        this.charger = charger;
    }

    /** Current the block can absorb per tick while charging from the net. */
    public int ampsIn() {
        // Integer division applies. A 4-slot charger takes 8 amps. A 4-slot buffer takes max(2, 2)
        // = 2, and a 16-slot buffer takes 8.
        return charger ? 2 * slots : Math.max(2, slots / 2);
    }

    /** Current the block can put out per tick. */
    public int ampsOut() {
        // A charger never outputs. A buffer outputs at least 1: 4 slots give 1, 16 slots give 4.
        return charger ? 0 : Math.max(1, slots / 4);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return ModBlockEntities.BATTERY_BUFFER.get();
    }
}
