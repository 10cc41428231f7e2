/*
 * Places and configures an endless source block in one of three kinds; the CreativeBlockEntity
 * behind it does the actual output from a server-only ticker. Right-clicks change settings on the
 * server. For the tank and chest kinds a held item picks what is given. An empty hand cycles the
 * energy settings or, when sneaking, clears the tank or chest setting. Every path ends by showing
 * the entity's first info line on the player's overlay, and players who fail mayConfigure see only
 * that line. Placing or removing the block invalidates both the energy and fluid networks at its
 * position.
 */
package com.belvatix.qol;

import com.belvatix.energy.EnergyNet;
import com.belvatix.fluid.FluidNet;
import com.belvatix.lib.net.Validators;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * The endless source of the matching kind: energy into the wire network,
 * fluid or items into the neighbours. Configuration is restricted to
 * creative players and operators.
 */
public class CreativeBlock extends BaseEntityBlock {

    /**
     * The kind belongs to the registered block and is not saved in the entity;
     * CreativeBlockEntity.kind() reads it back through the block state.
     */
    public enum Kind { ENERGY, TANK, CHEST }

    public final Kind kind;

    public CreativeBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CreativeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so serverTick only runs on the server, with the captured
        // serverLevel passed in.
        return level instanceof ServerLevel serverLevel
                ? createTickerHelper(type, QolBlocks.CREATIVE_ENTITY.get(),
                (l, p, s, be) -> be.serverTick(serverLevel))
                : null;
    }

    /** Creative players and operators. */
    public static boolean mayConfigure(Player player) {
        return player.isCreative() || (player instanceof ServerPlayer serverPlayer
                && Validators.isOperator(serverPlayer));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // ENERGY ignores held items and falls through to the empty-hand use
        if (kind != Kind.ENERGY && !stack.isEmpty()) {
            // The client returns SUCCESS without touching the entity, so the setting only changes
            // on the server.
            if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CreativeBlockEntity be) {
                if (!mayConfigure(player)) {
                    player.sendOverlayMessage(Component.translatable("message.belvatix.creative_only")
                            .withStyle(ChatFormatting.RED));
                    return InteractionResult.FAIL;
                }
                if (kind == Kind.TANK) {
                    FluidStack fluid = FluidUtil.getFirstStackContained(stack);
                    // A held item with no fluid in it goes on to useWithoutItem, where a plain use
                    // only reports the current setting.
                    if (fluid.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
                    be.setFluid(fluid.getFluid());
                } else {
                    be.setItem(ItemResource.of(stack));
                }
                report(be, player);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof CreativeBlockEntity be)) {
            return InteractionResult.SUCCESS;
        }
        if (!mayConfigure(player)) {
            report(be, player);
            return InteractionResult.SUCCESS;
        }
        // ENERGY: use steps the tier and sneak-use steps the amps. TANK and CHEST: sneak-use
        // clears the setting and a plain use only reports it.
        boolean sneak = player.isSecondaryUseActive();
        switch (kind) {
            case ENERGY -> { if (sneak) be.cycleAmps(); else be.cycleTier(); }
            case TANK -> { if (sneak) be.setFluid(Fluids.EMPTY); }
            case CHEST -> { if (sneak) be.setItem(ItemResource.EMPTY); }
        }
        report(be, player);
        return InteractionResult.SUCCESS;
    }

    private static void report(CreativeBlockEntity be, Player player) {
        List<Component> lines = new ArrayList<>();
        be.addInfo(lines);
        // The list is never empty here, because CreativeBlockEntity.addInfo adds exactly one line
        // for every kind.
        player.sendOverlayMessage(lines.getFirst());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        // Both networks are invalidated whatever the kind, since this one block class serves
        // energy, tank and chest sources.
        EnergyNet.invalidate(level, pos);
        FluidNet.invalidate(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
        // Does the same as onPlace after removal, so neither network keeps a source at the
        // position that was just cleared.
        EnergyNet.invalidate(level, pos);
        FluidNet.invalidate(level, pos);
    }
}
