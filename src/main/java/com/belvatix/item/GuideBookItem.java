/*
 * Runs the client-only hook held in BelvaTix.openGuide when the item is used. Both sides return
 * success, so the use counts as done even though the server runs nothing.
 */
package com.belvatix.item;

import com.belvatix.BelvaTix;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** The Codex: using it opens the guide on the client. */
public class GuideBookItem extends Item {
    public GuideBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) BelvaTix.openGuide.run();
        return InteractionResult.SUCCESS;
    }
}
