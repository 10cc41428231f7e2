/*
 * Declares a tiered pump machine on the tiered pump block entity type, with the tier set per
 * block. Using it with an empty hand on the server sends a status line built from the block
 * entity's tank and energy and the radius the entity's static radius method gives for this tier.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.TieredPumpBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A pump machine whose search radius depends on its voltage tier. */
public class TieredPumpBlock extends MachineBlock {

    public final VoltageTier tier;

    public TieredPumpBlock(BlockBehaviour.Properties props, VoltageTier tier) {
        super(props);
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return PowerRegistry.TIERED_PUMP.get();
    }

    /** Right-click reports stored fluid, energy, and the search radius. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Skipped on the client and when the block entity is missing or of another type; SUCCESS
        // is returned either way.
        if (!level.isClientSide()
                && level.getBlockEntity(pos) instanceof TieredPumpBlockEntity pump) {
            // An empty tank (amount 0) shows the empty label instead of a fluid name, so no fluid
            // description is read for it.
            player.sendOverlayMessage(Component.translatable(
                    "message.belvatix.tiered_pump_status",
                    pump.tank().amount(),
                    pump.tank().amount() == 0 ? Component.translatable("gui.belvatix.empty")
                            : pump.tank().fluid().getFluidType().getDescription(),
                    pump.energy(), TieredPumpBlockEntity.radius(tier)));
        }
        return InteractionResult.SUCCESS;
    }
}
