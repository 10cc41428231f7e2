/*
 * Server-side block for a multiblock fluid tank's valve, whose behaviour lives in its block
 * entity. The ticker runs only on the server and forwards each tick to the entity. Clicking with
 * an item goes to the shared fluid-container handler, and clicking empty-handed reports the tank's
 * size and contents. A comparator reads the fill level from the valve's own tank.
 */
package com.belvatix.storage;

import com.belvatix.block.MachineBlock;
import com.belvatix.fluid.FluidTank;
import com.belvatix.util.Counts;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public class TankValveBlock extends BaseEntityBlock {
    /**
     * Sets the valve's tier, which in turn fixes the fluid filter and mB per interior block.
     */
    public final TankKind kind;

    public TankValveBlock(BlockBehaviour.Properties properties, TankKind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TankValveBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Clients get no ticker, so structure checks and sync run only on the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        return createTickerHelper(type, StorageBlocks.TANK_VALVE_ENTITY.get(),
                (lvl, pos, st, be) -> be.serverTick(serverLevel));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return MachineBlock.useFluidContainer(level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The shown values come from handler(), so a non-master valve reports the pooled master
        // tank.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof TankValveBlockEntity valve) {
            if (valve.inside() == null) {
                // The 3 and 9 are the outer size limits: interior span 1..7 plus one shell block
                // on each side.
                player.sendOverlayMessage(Component.translatable("message.belvatix.multi_tank_unformed",
                        3, 9));
            } else {
                BoundingBox inside = valve.inside();
                FluidTank handler = valve.handler();
                // Each size is the interior span plus 2 for the shell, so a 3x3x3 interior reads
                // as 5x5x5.
                player.sendOverlayMessage(Component.translatable("message.belvatix.multi_tank",
                        inside.getXSpan() + 2, inside.getYSpan() + 2, inside.getZSpan() + 2,
                        Counts.grouped(handler.amount()), Counts.grouped(handler.capacity()),
                        handler.amount() > 0 ? handler.fluid().getFluidType().getDescription()
                                : Component.translatable("message.belvatix.multi_tank_nothing")));
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction dir) {
        // Maps the fill level to 1..15 and gives 0 only when empty. For example, 32,000 of 64,000
        // mB gives 14*32000/64000 = 7, so the signal is 8, and a full tank gives 15. The long
        // multiply keeps 14 * amount from overflowing.
        return level.getBlockEntity(pos) instanceof TankValveBlockEntity valve
                && valve.tank().amount() > 0 && valve.tank().capacity() > 0
                        ? 1 + (int) Math.min(14, 14L * valve.tank().amount() / valve.tank().capacity())
                        : 0;
    }
}
