package com.belvatix.block;

import com.belvatix.item.ExtraToolItem;
import com.belvatix.item.RockFileItem;
import com.belvatix.item.TechToolItem;
import com.belvatix.tool.ToolHead;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The sharpening wheel: using a damaged head-carrying tool on it consumes one plate of the
 * head's material from the player's inventory and restores a quarter of the tool's durability.
 * Rock files are not served.
 */
public class SharpeningWheelBlock extends Block {

    /** The fraction of a tool's max durability each plate restores. */
    public static final float REPAIR_SHARE = 0.25F;

    public SharpeningWheelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        ToolHead head = head(stack);
        // Headless items and undamaged tools pass on, so the wheel doesn't swallow the use.
        if (head == null || !stack.isDamaged()) return InteractionResult.TRY_WITH_EMPTY_HAND;

        if (!level.isClientSide()) {
            // The plate tag is c:plates/ followed by the head's material.
            TagKey<Item> plates = TagKey.create(Registries.ITEM,
                    Identifier.fromNamespaceAndPath("c", "plates/" + head.material));
            ItemStack plate = findPlate(player, plates);
            if (plate == null) {
                player.sendOverlayMessage(
                        Component.translatable("message.belvatix.sharpen_needs_plate", head.displayName));
                // Still SUCCESS with no plate: the use is consumed, nothing is spent and the tool
                // is unchanged.
                return InteractionResult.SUCCESS;
            }
            // Creative players keep the plate but are still repaired.
            if (!player.getAbilities().instabuild) plate.shrink(1);
            sharpen(stack);
            level.playSound(null, pos, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return InteractionResult.SUCCESS;
    }

    /** Restores a quarter of a tool's max durability, never past undamaged. */
    public static void sharpen(ItemStack tool) {
        // Example: max damage 250 restores round(62.5) = 63. A tool at damage 40 clamps to 0.
        tool.setDamageValue(Math.max(0, tool.getDamageValue()
                - Math.round(tool.getMaxDamage() * REPAIR_SHARE)));
    }

    /** The head a tool carries, or null for rock files and items without a head. */
    public static @Nullable ToolHead head(ItemStack stack) {
        // Checked first, so rock files stay excluded even if they extend one of the tool classes
        // below.
        if (stack.getItem() instanceof RockFileItem) return null;
        if (stack.getItem() instanceof TechToolItem tool) return tool.head;
        if (stack.getItem() instanceof ExtraToolItem tool) return tool.head;
        return null;
    }

    /** The first plate-tagged item in {@code player}'s inventory, or null without one. */
    private static @Nullable ItemStack findPlate(Player player, TagKey<Item> plates) {
        // Returns the first match in inventory order. The caller shrinks that same stack.
        for (ItemStack candidate : player.getInventory()) {
            if (candidate.is(plates)) return candidate;
        }
        return null;
    }
}
