/*
 * One item class serves two tools, chosen by the kind given at construction. Both resolve a
 * multiblock target from the clicked block. The projector then asks StructureTools to show what is
 * missing, while the builder asks it to place blocks, and each reports the outcome as an overlay
 * message. Work runs only on the server with a server player, and the tooltip also follows the
 * kind.
 */
package com.belvatix.item;

import com.belvatix.multiblock.StructureTools;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The multiblock projector and the structure builder. Right-click a multiblock target: the
 * projector shows the blocks still missing, the builder places what it can and reports the rest.
 */
public class StructureToolItem extends Item {

    public enum Kind { PROJECTOR, BUILDER }

    private final Kind kind;

    public StructureToolItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The target is resolved before the side check, so a click on a non-target block passes on
        // the client as well as on the server.
        StructureTools.Target target = StructureTools.target(context.getLevel(), context.getClickedPos());
        if (target == null) return InteractionResult.PASS;
        // On the client, or when the user is not a server player, this returns SUCCESS with no
        // effect.
        if (!(context.getLevel() instanceof ServerLevel level) || !(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        if (kind == Kind.PROJECTOR) {
            // left is the number of blocks still missing; zero selects the complete message.
            int left = StructureTools.project(player, target);
            player.sendOverlayMessage(left == 0
                    ? Component.translatable("message.belvatix.projector_complete").withStyle(ChatFormatting.GREEN)
                    : Component.translatable("message.belvatix.projector_showing", left));
        } else {
            StructureTools.Built built = StructureTools.build(level, player, target);
            Component message;
            // Three outcomes are reported. Nothing left means complete. When a block is named as
            // most wanted, the message says the player is short of it. Otherwise blocks remain
            // with no item to name, and the message says the build is blocked.
            if (built.left() == 0) {
                message = Component.translatable("message.belvatix.builder_complete", built.placed())
                        .withStyle(ChatFormatting.GREEN);
            } else if (built.mostWanted() != null) {
                message = Component.translatable("message.belvatix.builder_short",
                        built.placed(), built.left(), built.mostWanted().getName());
            } else {
                message = Component.translatable("message.belvatix.builder_blocked", built.placed(), built.left());
            }
            player.sendOverlayMessage(message);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        // The tooltip key follows the kind, so each tool describes itself.
        builder.accept(Component.translatable(kind == Kind.PROJECTOR
                ? "tooltip.belvatix.multiblock_projector"
                : "tooltip.belvatix.structure_builder").withStyle(ChatFormatting.GRAY));
    }
}
