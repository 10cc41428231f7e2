package com.belvatix.toolkit;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/** Fast leaf-cutting tool that makes broken leaves drop a sapling. */
public class PruningLoppersItem extends Item {
    public static final int DURABILITY = ToolkitBalance.LOPPERS_USES;
    public static final float SPEED = ToolkitBalance.LOPPERS_SPEED;
    /** Upper bound on sapling rolls for leaves that do not follow the naming convention. */
    public static final int ROLLS = ToolkitBalance.LOPPERS_ROLLS;

    public PruningLoppersItem(Properties properties) {
        super(properties);
    }

    public static Item.Properties properties(Item.Properties props) {
        // Properties are built while the item registers, so the block tags are fetched through the
        // block registry's bootstrap lookup.
        HolderGetter<Block> blocks = BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.BLOCK);
        // The leaves rule comes first, so leaves that are also hoe-mineable mine at SPEED (12)
        // rather than 6. The 6.0F is a literal, so changing SPEED does not move it.
        return props.durability(DURABILITY).component(DataComponents.TOOL, new Tool(List.of(
                Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.LEAVES), SPEED),
                // Everything else hoe-mineable, at half the leaf speed.
                Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_HOE), 6.0F)),
                1.0F, 1, true));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> tip, TooltipFlag flag) {
        tip.accept(Component.translatable("tooltip.belvatix.pruning_loppers")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Adds one sapling to leaves broken with the loppers when the normal drops had none. */
    public static void onDrops(BlockDropsEvent event) {
        // Any other tool, or an empty hand, leaves the drops untouched.
        if (!(event.getTool().getItem() instanceof PruningLoppersItem)) return;
        if (!event.getState().is(BlockTags.LEAVES)) return;
        // At most one sapling is ever added: if the normal drops already hold one, nothing is
        // added.
        for (ItemEntity drop : event.getDrops()) {
            // A sapling already dropped; nothing to add.
            if (drop.getItem().is(ItemTags.SAPLINGS)) return;
        }
        ItemStack copy = sapling(event.getLevel(), event.getPos(), event.getState(), event.getTool());
        if (copy.isEmpty()) return;
        BlockPos pos = event.getPos();
        // The extra drop spawns at the block's centre.
        event.getDrops().add(new ItemEntity(event.getLevel(), pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, copy));
    }

    /** The sapling named after the leaves ("x_leaves" -> "x_sapling"); otherwise the first
       sapling found by rolling this block's own drops, or empty if none turns up. */
    public static ItemStack sapling(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // The namespace is kept, e.g. "minecraft:oak_leaves" gives "minecraft:oak_sapling". The
        // guessed item is used only if it exists and is tagged as a sapling.
        if (id.getPath().endsWith("_leaves")) {
            Identifier saplingId = id.withPath(id.getPath().substring(0,
                    id.getPath().length() - "_leaves".length()) + "_sapling");
            ItemStack stack = BuiltInRegistries.ITEM.getOptional(saplingId)
                    .map(ItemStack::new).orElse(ItemStack.EMPTY);
            if (stack.is(ItemTags.SAPLINGS)) return stack;
        }
        // Each roll evaluates the loot table again, up to ROLLS (64) times, with no entity or
        // block entity. A sapling found is trimmed to a count of 1.
        for (int i = 0; i < ROLLS; i++) {
            for (ItemStack drop : Block.getDrops(state, level, pos, null, null, tool)) {
                if (drop.is(ItemTags.SAPLINGS)) return drop.copyWithCount(1);
            }
        }
        return ItemStack.EMPTY;
    }
}
