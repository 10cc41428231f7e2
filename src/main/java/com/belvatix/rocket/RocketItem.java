/*
 * Places a rocket of this item's kind above a complete launch pad, refusing when the pad is
 * incomplete or a rocket already sits on it. Only the server spawns the entity, faces it like the
 * player, records the player as owner and uses up the item.
 */
package com.belvatix.rocket;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Places a rocket on a complete launch pad, one rocket per pad. */
public class RocketItem extends Item {
    public final RocketKind kind;

    public RocketItem(Properties properties, RocketKind kind) {
        // Forced to stack size 1 whatever properties are passed.
        super(properties.stacksTo(1));
        this.kind = kind;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pad = context.getClickedPos();
        Player player = context.getPlayer();
        // The pad message is sent once, from the server.
        if (!LaunchPad.complete(level, pad)) {
            if (player != null && !level.isClientSide())
                player.sendOverlayMessage(Component.translatable("message.belvatix.rocket_needs_pad"));
            return InteractionResult.FAIL;
        }
        // Scans the block above the pad grown by 1 horizontally and 2 vertically, a 3x5x3 region;
        // a rocket there fails silently.
        if (!level.getEntitiesOfClass(RocketEntity.class,
                new AABB(pad.above()).inflate(1.0, 2.0, 1.0)).isEmpty())
            return InteractionResult.FAIL;
        // The client returns success without spawning, leaving the entity to the server.
        if (!level.isClientSide()) {
            var rocket = new RocketEntity(level, kind,
                    pad.getX() + 0.5, pad.getY() + 1, pad.getZ() + 0.5);
            if (player != null) rocket.setYRot(player.getYRot());
            // The recorded owner supplies the station key when nobody rides the rocket.
            if (player != null) rocket.owner().set(player);
            level.addFreshEntity(rocket);
            context.getItemInHand().consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }
}
