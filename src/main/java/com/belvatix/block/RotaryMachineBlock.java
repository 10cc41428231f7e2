/*
 * Defines one block class for six rotation machines, with the kind picking the block entity type;
 * the windmill and the water mill share the natural mill type. Every face takes part in rotation,
 * and placing or removing the block tells RotationNet about the change after the machine block's
 * own handling. Only the millstone handles use. On the server a held item is offered to it and an
 * empty hand takes its outputs; other kinds, and items the millstone refuses, fall through to the
 * machine block.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.MillstoneBlockEntity;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.rotation.Rotating;
import com.belvatix.rotation.RotationNet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A machine on the rotation network, making or taking rotational power. A millstone is fed by
 * using it with an item, and an empty hand takes what it ground.
 */
public class RotaryMachineBlock extends MachineBlock implements Rotating {
    public enum Kind { STEAM_ENGINE, MILLSTONE, ROTARY_DYNAMO, WINDMILL, WATER_MILL, ROTARY_PUMP }

    public final Kind kind;

    public RotaryMachineBlock(Properties props, Kind kind) {
        super(props);
        this.kind = kind;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // The switch expression covers every kind, so adding a kind without a case fails to
        // compile.
        return switch (kind) {
            case STEAM_ENGINE -> PowerRegistry.STEAM_ENGINE_ENTITY.get();
            case MILLSTONE -> PowerRegistry.MILLSTONE_ENTITY.get();
            case ROTARY_DYNAMO -> PowerRegistry.ROTARY_DYNAMO_ENTITY.get();
            case WINDMILL, WATER_MILL -> PowerRegistry.NATURAL_MILL_ENTITY.get();
            case ROTARY_PUMP -> PowerRegistry.ROTARY_PUMP_ENTITY.get();
        };
    }

    @Override
    public boolean turnsOn(BlockState state, Direction side) {
        // Every side connects to the network for every kind, whether the machine makes power or
        // takes it.
        return true;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Runs after the parent's placement handling.
        RotationNet.changed(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        RotationNet.changed(level, pos);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (kind == Kind.MILLSTONE && level.getBlockEntity(pos) instanceof MillstoneBlockEntity millstone) {
            // The client answers SUCCESS without knowing whether the server will accept the item.
            if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
            // When insert refuses the stack, control falls through to the machine block's
            // handling.
            if (millstone.insert(server, stack)) return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (kind == Kind.MILLSTONE && level.getBlockEntity(pos) instanceof MillstoneBlockEntity millstone) {
            // Outputs are handed over only on the server, but both sides return SUCCESS.
            if (!level.isClientSide()) millstone.takeOutputs(player);
            return InteractionResult.SUCCESS;
        }
        return super.useWithoutItem(state, level, pos, player, hit);
    }
}
