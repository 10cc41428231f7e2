/*
 * Card item that holds a teleport target or a rocket course, and each use action clears the other
 * kind. Sneak-using it on a block stores the position above that block in the current dimension as
 * a teleport target. Plain use steps the rocket course through SpaceDestinations.all() in order,
 * then clears it past the last entry so the next use starts again at the first. The tooltip shows
 * the course first, then the target or a none line. A card holding either one glints.
 */
package com.belvatix.item;

import com.belvatix.registry.MachineRegistries;
import com.belvatix.space.SpaceDestinations;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Carries a teleport target or a rocket course. */
public class DestinationCardItem extends Item {
    public DestinationCardItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Only a sneaking player stores a target; any other use returns PASS for normal handling.
        if (player != null && player.isSecondaryUseActive()) {
            if (!context.getLevel().isClientSide()) {
                // above() stores the block on top of the clicked one: clicking a floor at y 64
                // stores y 65. immutable() keeps a fixed position rather than one that may change
                // later.
                var target = GlobalPos.of(context.getLevel().dimension(),
                        context.getClickedPos().above().immutable());
                context.getItemInHand().set(MachineRegistries.TELEPORT_TARGET.get(), target);
                // Removing the course leaves the card with just the new target.
                context.getItemInHand().remove(MachineRegistries.ROCKET_COURSE.get());
                player.sendOverlayMessage(Component.translatable(
                        "message.belvatix.destination_set", target.pos().getX(),
                        target.pos().getY(), target.pos().getZ()));
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Sneak-use is left to useOn, which sets a teleport target on a block.
        if (player.isSecondaryUseActive()) {
            return InteractionResult.PASS;
        }
        ItemStack card = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            List<SpaceDestinations.Destination> worlds = SpaceDestinations.all();
            String now = card.get(MachineRegistries.ROCKET_COURSE.get());
            // With destinations [A, B, C] and course B, indexOf gives 1 and next is 2 (C). With no
            // course, next is 0 (A). With course C, next is 3, past the end.
            int next = now == null ? 0 : worlds.indexOf(
                    SpaceDestinations.byId(now).orElse(null)) + 1;
            // An unknown stored course (indexOf -1) or the end of the list clears the course.
            card.remove(MachineRegistries.TELEPORT_TARGET.get());
            // The teleport target has already been removed by this point, even when the course
            // clears. An empty destination list also clears, since next 0 >= size 0.
            if ((next <= 0 && now != null) || next >= worlds.size()) {
                card.remove(MachineRegistries.ROCKET_COURSE.get());
                player.sendOverlayMessage(Component.translatable("tooltip.belvatix.destination_none"));
            } else {
                card.set(MachineRegistries.ROCKET_COURSE.get(), worlds.get(next).id());
                player.sendOverlayMessage(Component.translatable(
                        "message.belvatix.rocket_course", worlds.get(next).name()));
            }
        }
        // Returns SUCCESS on both sides, though only the server changes the card.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        var target = stack.get(MachineRegistries.TELEPORT_TARGET.get());
        String course = stack.get(MachineRegistries.ROCKET_COURSE.get());
        // A course takes priority and the target line is skipped. An id that no destination
        // matches is shown as raw text.
        if (course != null) {
            builder.accept(Component.translatable("message.belvatix.rocket_course",
                    SpaceDestinations.byId(course)
                            .map(SpaceDestinations.Destination::name)
                            .orElse(Component.literal(course))).withStyle(ChatFormatting.AQUA));
            return;
        }
        builder.accept(target == null
                ? Component.translatable("tooltip.belvatix.destination_none")
                .withStyle(ChatFormatting.GRAY)
                : Component.translatable("tooltip.belvatix.destination", target.pos().getX(),
                target.pos().getY(), target.pos().getZ(),
                target.dimension().identifier().toString()).withStyle(ChatFormatting.AQUA));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Glints when either component is present.
        return stack.has(MachineRegistries.TELEPORT_TARGET.get())
                || stack.has(MachineRegistries.ROCKET_COURSE.get());
    }
}
