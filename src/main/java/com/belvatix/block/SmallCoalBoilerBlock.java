/*
 * Defines a boiler machine block that stores its BoilerKind on the block. Every kind uses the same
 * boiler block entity type, and the one-argument constructor picks SMALL_COAL.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.machine.BoilerKind;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** A single-block boiler; the kind decides its fuel and output. */
public class SmallCoalBoilerBlock extends MachineBlock {
    public final BoilerKind kind;

    public SmallCoalBoilerBlock(Properties props) {
        this(props, BoilerKind.SMALL_COAL);
    }

    public SmallCoalBoilerBlock(Properties props, BoilerKind kind) {
        super(props);
        this.kind = kind;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return ModBlockEntities.BOILER.get();
    }
}
