/*
 * Defines a steam machine block that carries its MachineKind and a high-pressure flag, while every
 * instance binds the one steam machine block entity type. The two-argument constructor makes a
 * normal-pressure machine.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.machine.MachineKind;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** A single-block steam machine of one kind, normal or high pressure. */
public class SteamMachineBlock extends MachineBlock {
    public final MachineKind kind;
    public final boolean highPressure;

    public SteamMachineBlock(Properties props, MachineKind kind) {
        this(props, kind, false);
    }

    public SteamMachineBlock(Properties props, MachineKind kind, boolean highPressure) {
        super(props);
        this.kind = kind;
        this.highPressure = highPressure;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return ModBlockEntities.STEAM_MACHINE.get();
    }
}
