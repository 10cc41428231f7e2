/*
 * Binds a single card to one block entity by storing a RemoteLink as a data component on the
 * stack. A sneaking right-click writes that component on the server after an edit-permission
 * check, and link and record read it back. The tooltip shows either the bound coordinates and
 * dimension or an unbound notice.
 */
package com.belvatix.item;

import com.belvatix.machine.MachineSettings;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.remote.RemoteLink;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

import org.jspecify.annotations.Nullable;

/**
 * The monitor link card: shift-right-click a block entity the player may edit
 * to bind the card to it.
 */
public class MonitorLinkCardItem extends Item {
    public MonitorLinkCardItem(Properties properties) {
        // Limited to one per stack, because the link lives on the stack and every card in a larger
        // stack would share it.
        super(properties.stacksTo(1));
    }

    /** The linked position, or null for an unbound card. */
    public static @Nullable GlobalPos link(ItemStack stack) {
        // Derived from the full record, so both accessors return null together for an unbound
        // card.
        RemoteLink link = record(stack);
        return link == null ? null : link.pos();
    }

    /** The full link record, or null for an unbound card. */
    public static @Nullable RemoteLink record(ItemStack stack) {
        return stack.get(PowerRegistry.MONITOR_LINK.get());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Clicks without a player, without sneaking, or on a block with no block entity return
        // PASS, leaving normal block interaction untouched.
        if (player == null || !player.isSecondaryUseActive()
                || context.getLevel().getBlockEntity(context.getClickedPos()) == null) {
            return InteractionResult.PASS;
        }
        // The client only reports SUCCESS; the permission check and the binding happen on the
        // server.
        if (!context.getLevel().isClientSide()) {
            if (!MachineSettings.mayEdit(player, context.getLevel(), context.getClickedPos())) {
                player.sendOverlayMessage(Component.translatable("message.belvatix.terminal_not_allowed"));
                // A refusal still consumes the click, and any earlier link on the card is kept
                // unchanged.
                return InteractionResult.SUCCESS;
            }
            // Overwrites whatever link the card held before, so rebinding simply replaces it.
            context.getItemInHand().set(PowerRegistry.MONITOR_LINK.get(),
                    RemoteLink.of(context.getLevel(), context.getClickedPos(), player));
            player.sendOverlayMessage(Component.translatable("message.belvatix.monitor_linked",
                    context.getLevel().getBlockState(context.getClickedPos()).getBlock().getName()));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        GlobalPos link = link(stack);
        tooltip.accept(link == null
                ? Component.translatable("tooltip.belvatix.monitor_link_none").withStyle(ChatFormatting.GRAY)
                : Component.translatable("tooltip.belvatix.monitor_link",
                        link.pos().getX(), link.pos().getY(), link.pos().getZ(),
                        link.dimension().identifier().toString()).withStyle(ChatFormatting.AQUA));
    }
}
