package com.belvatix.item;

import com.belvatix.registry.PowerRegistry;
import com.belvatix.tool.SeamBreaker;
import com.belvatix.tool.ToolWear;
import com.belvatix.toolkit.FellingPower;
import com.belvatix.toolkit.PlayerBreaks;
import com.belvatix.toolkit.ToolkitItems;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Tree felling: a mode for axes and saws, switched with a sneak-right-click. While it is on,
 * breaking a log also brings down the connected logs of the same kind, provided natural
 * leaves are attached. The logs are handed to {@link FellingPower} to break.
 */
public final class TreeFelling
{
    /** Most logs gathered for one felling. */
    public static final int MAX_LOGS = 256;
    /** Horizontal reach. The vertical is whatever the tree needs. */
    public static final int FELL_RADIUS = 12;

    /** Sneak-right-clicking with a felling tool switches the mode on or off. */
    public static void toggle(PlayerInteractEvent.RightClickItem event)
    {
        // This acts only when sneaking with a felling tool. The event is cancelled on both sides
        // so the item's normal use does not also run, but only the server writes the flag.
        ItemStack stack = event.getItemStack();
        if (!fellsTrees(stack) || !event.getEntity().isSecondaryUseActive())
            return;
        // A tool without the component counts as switched off.
        boolean on = !stack.getOrDefault(PowerRegistry.TREE_FELLING.get(), false);
        if (!event.getLevel().isClientSide())
        {
            stack.set(PowerRegistry.TREE_FELLING.get(), on);
            event.getEntity().sendOverlayMessage(Component.translatable(
                    on ? "message.belvatix.felling_on" : "message.belvatix.felling_off"));
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Runs for every player break. The guards below stop the breaks that a felling or sweep makes
     * itself from starting another felling.
     */
    public static void onBreak(BreakBlockEvent event)
    {
        if (SeamBreaker.sweeping())
            return; // breaks made by a seam sweep don't fell
        // Nor do breaks made while a felling or another multi-break is already running.
        if (FellingPower.active() || PlayerBreaks.active())
            return;
        net.minecraft.world.entity.player.Player player = event.getPlayer();
        ItemStack tool = player.getMainHandItem();
        // Only the main-hand tool counts. It must have felling switched on, still qualify as a
        // felling tool, and the broken block must be a log.
        if (!tool.getOrDefault(PowerRegistry.TREE_FELLING.get(), false) || !fellsTrees(tool)
                || !event.getState().is(BlockTags.LOGS))
            return;
        if (event.getLevel() instanceof ServerLevel level)
        {
            // Electric tools and tools with a tool component are not worn here; others take one use.
            if (!(tool.getItem() instanceof ElectricToolItem) && !tool.has(net.minecraft.core.component.DataComponents.TOOL)
                    && !player.getAbilities().instabuild)
                ToolWear.use(tool, player, EquipmentSlot.MAINHAND);
            fell(level, event.getPos(), player, tool);
        }
    }

    /** Shows on the tool's tooltip when felling is switched on. */
    public static void tooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event)
    {
        if (event.getItemStack().getOrDefault(PowerRegistry.TREE_FELLING.get(), false))
            event.getToolTip().add(Component.translatable("tooltip.belvatix.felling_on")
                    .withStyle(ChatFormatting.GREEN));
    }

    /**
     * The tag alone is not enough; see the check below.
     */
    public static boolean fellsTrees(ItemStack stack)
    {
        boolean tagged = stack.is(ItemTags.AXES) || stack.is(com.belvatix.tool.ToolTags.SAWS)
                || stack.is(ToolkitItems.FELLS_TREES);
        // It must also be a working tool: one with a tool component, durability, or a battery.
        return tagged && (stack.has(net.minecraft.core.component.DataComponents.TOOL)
                || stack.isDamageableItem() || stack.getItem() instanceof BatteryItem);
    }

    /**
     * Gathers the connected logs of the struck kind within reach and hands them to
     * {@link FellingPower}. Returns 0 if no natural leaves touched them, otherwise what
     * {@link FellingPower#fell} returns.
     */
    public static int fell(ServerLevel level, BlockPos origin, net.minecraft.world.entity.player.Player player,
                           ItemStack tool)
    {
        // Only blocks identical to the struck log are gathered, so touching logs of another kind
        // stay standing.
        Block kind = level.getBlockState(origin).getBlock();

        // Grow the tree: BFS over connected logs. Only trunk and foliage count.
        List<BlockPos> logs = new ArrayList<>();
        LongOpenHashSet seen = new LongOpenHashSet(); // packed longs: no BlockPos, no boxing
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The origin is marked seen but never added to logs. Only the connected logs are handed
        // on.
        seen.add(origin.asLong());
        queue.add(origin);
        boolean foliage = false;

        // Reused for every neighbour; copied before it is stored.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Each step looks at all 26 neighbours, diagonals included, so branches joined only at a
        // corner are still found.
        while (!queue.isEmpty() && logs.size() < MAX_LOGS)
        {
            BlockPos at = queue.poll();
            for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
            for (int dz = -1; dz <= 1; dz++)
            {
                if (dx == 0 && dy == 0 && dz == 0)
                    continue;
                cursor.setWithOffset(at, dx, dy, dz);
                // Every neighbour is marked seen whatever it holds, so each position is read at
                // most once. Unloaded positions are never revisited either.
                if (!seen.add(cursor.asLong()) || !level.isLoaded(cursor))
                    continue;
                BlockState state = level.getBlockState(cursor);
                // Only the horizontal distance is limited, so a tall trunk is followed to any
                // height.
                if (state.is(BlockTags.LOGS) && state.getBlock() == kind
                        && Math.abs(cursor.getX() - origin.getX()) <= FELL_RADIUS
                        && Math.abs(cursor.getZ() - origin.getZ()) <= FELL_RADIUS)
                {
                    // One node's neighbours can push the list past MAX_LOGS before the outer loop
                    // checks again, so the limit is checked here too.
                    if (logs.size() < MAX_LOGS)
                    {
                        logs.add(cursor.immutable());
                        queue.add(cursor.immutable());
                    }
                }
                else if (state.is(BlockTags.LEAVES)
                        && !state.getValueOrElse(LeavesBlock.PERSISTENT, true))
                    foliage = true;
            }
        }
        if (!foliage)
            return 0; // no natural leaves touched: not a tree
        return FellingPower.fell(level, logs, player, tool);
    }

    private TreeFelling()
    {
    }
}
