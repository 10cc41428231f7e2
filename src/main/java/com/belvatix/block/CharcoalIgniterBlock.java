/*
 * Lights a charcoal pile through its block entity when a player strikes the block with a
 * fire-starting item. useItemOn filters the held item and asks the server-side entity to ignite.
 * It then shows the player either how many logs were lit or that the pile is invalid. The entity
 * also gets a server ticker.
 */
package com.belvatix.block;

import com.belvatix.blockentity.CharcoalIgniterBlockEntity;
import com.belvatix.item.FireStarterItem;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** Lights the charcoal pile built against it when struck with a fire starter. */
public class CharcoalIgniterBlock extends BaseEntityBlock {
    public CharcoalIgniterBlock(Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CharcoalIgniterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Ticking runs only on the server.
        if (!(level instanceof ServerLevel server)) return null;
        // Only the charcoal igniter entity type receives the ticker, and it ticks with the
        // captured server level.
        return createTickerHelper(type, ModBlockEntities.CHARCOAL_IGNITER.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Items that are neither in FIRE_STARTERS nor flint and steel fall through to the
        // empty-hand path, which this class does not override.
        if (!stack.is(FireStarterItem.FIRE_STARTERS) && !stack.is(Items.FLINT_AND_STEEL)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The ServerLevel test also serves as the server-side check. If no igniter entity is
        // present, nothing happens, but the use still succeeds.
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof CharcoalIgniterBlockEntity igniter) {
            // The count returned by ignite picks the message: 0 or less sends the invalid-pile
            // text, while a result of 12, for example, sends the lit text with 12.
            int logs = igniter.ignite(server);
            player.sendOverlayMessage(logs > 0
                    ? Component.translatable("message.belvatix.charcoal_pile_lit", logs)
                    : Component.translatable("message.belvatix.charcoal_pile_invalid"));
        }
        return InteractionResult.SUCCESS;
    }
}
