/*
 * Block side of the fuel tower: it names the fuel tower entity type as its block entity and, on an
 * empty-hand use, reports that entity's tank levels to the player.
 */
package com.belvatix.rocket;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A tower that pumps fuel + oxidizer into rockets within reach; right-click to read the tanks. */
public class FuelTowerBlock extends MachineBlock {
    public FuelTowerBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return RocketRegistry.FUEL_TOWER_ENTITY.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Only the server reads the tanks and sends the message; the overlay text gets the fuel
        // amount, oxidizer amount and shared capacity, in that order.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof FuelTowerBlockEntity tower) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.fuel_tower",
                    tower.fuel().amount(), tower.oxidizer().amount(), FuelTowerBlockEntity.CAPACITY));
        }
        // Success is returned on both sides, and also when no tower entity is found, in which case
        // no message is sent.
        return InteractionResult.SUCCESS;
    }
}
