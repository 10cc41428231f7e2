package com.belvatix.cover;

import com.belvatix.conduit.Conduits;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.jspecify.annotations.Nullable;

/** Facade rules: which blocks can back a facade, the facade cover item and its block, placing a facade on a
 *  conduit, and the facade tooltip. A block can back a facade when it renders as a model, has no block entity
 *  and has a full-block collision shape. */
public final class Facades {
    /** True when a block in this state can serve as a facade. */
    public static boolean fits(BlockState state) {
        // MODEL excludes invisible and specially rendered blocks. Blocks with a block entity are
        // also refused.
        return state.getRenderShape() == RenderShape.MODEL
                && !state.hasBlockEntity()
                // the block must be a full cube
                && state.isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
    }

    /** The facade-ready state of a block item, or null when the item can't become a facade. */
    public static @Nullable BlockState fitting(ItemStack stack) {
        // Only the default state is tested and returned, so a facade always wears the block's
        // default state.
        return stack.getItem() instanceof BlockItem bi && fits(bi.getBlock().defaultBlockState())
                ? bi.getBlock().defaultBlockState() : null;
    }

    /** True when the stack is a facade cover. */
    public static boolean isFacadeCover(ItemStack stack) {
        return stack.is(ModItems.COVERS.get(CoverType.FACADE).get());
    }

    /** The block a facade cover wears, or null when the cover is empty. */
    public static @Nullable BlockState block(ItemStack cover) {
        // An empty cover has no such component, so this returns null.
        return cover.get(PowerRegistry.FACADE_BLOCK.get());
    }

    /** A facade cover item wearing {@code block}; a null block yields the empty cover. */
    public static ItemStack item(@Nullable BlockState block) {
        ItemStack stack = new ItemStack(ModItems.COVERS.get(CoverType.FACADE).get());
        if (block != null) {
            stack.set(PowerRegistry.FACADE_BLOCK.get(), block);
        }
        return stack;
    }

    /** Uses a filled facade cover on a conduit: on the server it places the worn block as the conduit's facade
     *  and consumes one cover, or tells the player when the conduit already has a facade.
     *
     *  <p>Null means the stack is not a filled facade cover.</p> */
    public static @Nullable InteractionResult useOnConduit(
            ItemStack stack, Level level, BlockPos core, Player player) {
        // An empty facade cover and any other item both yield null, leaving the use to other
        // handling.
        BlockState worn = isFacadeCover(stack) ? block(stack) : null;
        if (worn == null) {
            return null;
        }
        // The client changes nothing but still returns SUCCESS. An occupied conduit also returns
        // SUCCESS, with no cover consumed.
        if (!level.isClientSide()) {
            if (Conduits.facade(level, core) != null) {
                player.sendOverlayMessage(Component.translatable("message.belvatix.facade_occupied"));
            } else {
                Conduits.setFacade(level, core, worn);
                stack.consume(1, player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Appends to a facade cover's tooltip the block it wears, or a line saying it is empty. */
    public static void tooltip(ItemTooltipEvent event) {
        // Tooltips of other items are left untouched.
        if (!isFacadeCover(event.getItemStack())) {
            return;
        }
        BlockState worn = block(event.getItemStack());
        List<Component> tip = event.getToolTip();
        if (worn == null) {
            tip.add(Component.translatable("tooltip.belvatix.facade_empty").withStyle(ChatFormatting.GRAY));
        } else {
            tip.add(Component.translatable("tooltip.belvatix.facade_block", worn.getBlock().getName())
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    private Facades() {}
}
