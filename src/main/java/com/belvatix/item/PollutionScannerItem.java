/*
 * On the server, reads the pollution amount at the player's block and sends it to chat, along with
 * a translated level name whose key Pollution.levelKey derives from the same amount. The client
 * does nothing but still returns SUCCESS.
 */
package com.belvatix.item;

import com.belvatix.pollution.Pollution;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Air-quality sensor. Reports the pollution level at the player's position
 *  to the player's chat — no GUI, just right-click. */
public class PollutionScannerItem extends Item {

    public PollutionScannerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level instanceof ServerLevel server) {
            int amount = Pollution.at(server, player.blockPosition());
            player.sendSystemMessage(Component.translatable("message.belvatix.pollution_reading",
                    amount, Component.translatable("pollution.belvatix." + Pollution.levelKey(amount))));
        }
        return InteractionResult.SUCCESS;
    }
}
