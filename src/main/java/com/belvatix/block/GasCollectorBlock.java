/*
 * A machine block whose block entity type comes from PowerRegistry's GAS_COLLECTOR entry, and
 * whose voltage tier is fixed at construction. A plain right-click with no item sends an overlay
 * message with the collector's tank amount, the stored fluid's name, and its energy.
 */
package com.belvatix.block;

import com.belvatix.blockentity.GasCollectorBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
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

/** Gas collector machine; right-click reports its tank and energy. */
public class GasCollectorBlock extends MachineBlock {
    public final VoltageTier tier;

    public GasCollectorBlock(BlockBehaviour.Properties properties, VoltageTier tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return PowerRegistry.GAS_COLLECTOR.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // Reports only on the server and only when the entity at pos is a GasCollectorBlockEntity;
        // a tank with amount 0 shows the "empty" text instead of a fluid name.
        if (!level.isClientSide()
            && level.getBlockEntity(pos) instanceof GasCollectorBlockEntity collector) {
            player.sendOverlayMessage(Component.translatable(
                "message.belvatix.gas_collector_status",
                collector.tank().amount(),
                collector.tank().amount() == 0 ? Component.translatable("gui.belvatix.empty")
                    : collector.tank().fluid().getFluidType().getDescription(),
                collector.energy()));
        }
        // Returns SUCCESS on both sides even when no collector entity was found, so the click
        // never falls through to other handling.
        return InteractionResult.SUCCESS;
    }
}
