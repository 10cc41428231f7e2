/*
 * Paints or cleans a conduit with one right-click. useOn checks that the clicked space holds
 * conduit and finds the targeted block: inside a bundle, the conduit the click location hits;
 * otherwise the block itself. It then compares that block group's current paint with the can's
 * value. On the server only, it writes the paint, plays a sound, wears the held stack and messages
 * the player.
 */
package com.belvatix.conduit;

import com.belvatix.block.ConduitBundleBlock;
import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.tool.ToolWear;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * The spray can. It paints (or, without a colour, cleans) the targeted conduit
 * in a single right-click. It spends charges out of 256.
 */
public class SprayCanItem extends Item {

    public static final int USES = 256;

    /** The colour painted, or null for a can that only cleans. */
    public final @Nullable DyeColor color;

    public SprayCanItem(Item.Properties properties, @Nullable DyeColor color) {
        // Durability is USES, so a fresh can holds 256 uses before ToolWear's accounting applies.
        super(properties.durability(USES));
        this.color = color;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        if (!Conduits.isConduitSpace(level, pos)) return InteractionResult.PASS;

        // -1 means no paint, so a cleaning can both compares against and writes -1; dye ids are 0
        // to 15.
        int painted = color == null ? -1 : color.getId();
        Block block = level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle
                ? ConduitBundleBlock.targeted(bundle, pos, ctx.getClickLocation())
                : level.getBlockState(pos).getBlock();
        // Paint is looked up by the block's group, so re-spraying the same colour passes and
        // spends no charge.
        if (block == null || Conduits.paint(level, pos, Conduits.group(block)) == painted) {
            return InteractionResult.PASS;     // nothing here, or it's already this colour
        }

        // The client changes nothing but still reports SUCCESS below.
        if (!level.isClientSide()) {
            Conduits.setPaint(level, pos, block, painted);
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY_POWDER_SNOW, SoundSource.BLOCKS, 0.6f, 1.6f);
            Player player = ctx.getPlayer();
            // With no player there is no wear and no message, though the paint is still set.
            if (player != null) {
                net.minecraft.world.item.ItemStack stack = ctx.getItemInHand();
                ToolWear.use(stack, player, EquipmentSlot.MAINHAND);
                player.sendOverlayMessage(color == null
                        ? Component.translatable("message.belvatix.spray_cleaned")
                        : Component.translatable("message.belvatix.spray_painted",
                                Component.translatable("color.minecraft." + color.getName())));
            }
        }
        return InteractionResult.SUCCESS;
    }
}
