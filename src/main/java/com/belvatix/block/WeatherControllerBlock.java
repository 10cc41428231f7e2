/*
 * Defines a machine block that changes the weather when used with an item that
 * WeatherControllerBlockEntity.Weather recognises. On the server the block entity applies the
 * weather and returns a message. The held item is taken only when the stored energy dropped and
 * the player isn't in creative mode. Other items, or a missing block entity, go to the machine
 * block.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.WeatherControllerBlockEntity;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Changes the weather: use it with the weather's consumable, paid for with stored EU. */
public class WeatherControllerBlock extends MachineBlock {
    public WeatherControllerBlock(Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return MachineRegistries.WEATHER_CONTROLLER.get();
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // A null Weather means the stack isn't a weather consumable.
        WeatherControllerBlockEntity.Weather weather = WeatherControllerBlockEntity.Weather.of(stack);
        if (weather == null || !(level.getBlockEntity(pos) instanceof WeatherControllerBlockEntity controller)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (level instanceof ServerLevel server) {
            // Energy is read before and after apply, and a drop counts as payment; for example,
            // 5000 before and 3000 after spends one item, while equal readings spend none.
            int before = controller.energy();
            var message = controller.apply(server, weather);
            // The consumable is spent only when the weather was paid for.
            if (!player.getAbilities().instabuild && controller.energy() < before) stack.shrink(1);
            player.sendOverlayMessage(message);
        }
        // SUCCESS on both sides, whatever apply returned.
        return InteractionResult.SUCCESS;
    }
}
