package com.belvatix.qol;

import com.belvatix.item.ElectricToolItem;
import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;
import com.belvatix.tool.SeamBreaker;
import com.belvatix.toolkit.PlayerBreaks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * <b>Area Mining</b>. Tools in {@link #AREA_TOOLS} can be switched between a
 * 1×1, 3×3 and 5×5 mode; while in a larger mode, breaking a block queues a
 * square of blocks centered on it, perpendicular to the direction the player
 * is looking.
 *
 * <p>The queued blocks are broken a bounded number per server tick. Electric
 * tools pay an energy surcharge per extra block, depending on the mode.</p>
 */
public final class AreaMining {
    /**
     * Tools that can do area mining.
     */
    public static final TagKey<Item> AREA_TOOLS = TagKey.create(Registries.ITEM,
                                                                Identifier.fromNamespaceAndPath("belvatix", "area_tools"));

    /**
     * Modes: 0 (normal), 1 = 3×3, 2 = 5×5.
     */
    public static final int MODES = 3;

    /** Energy surcharge per mode (1×1 free, 3×3 +25 %, 5×5 +50 %). */
    public static final double[] SURCHARGE = {0.0, 0.25, 0.5};

    /** Blocks mined per server tick from the pending list — bounded work per tick. */
    public static final int BLOCKS_PER_TICK = 1 << 5;

    private AreaMining() { }

    // ── current mode ────────────────────────────────────────────────────────

    private static final Channel CHANNEL = Channel.create("belvatix", "1");

    /**
     * The validators reject any step other than 1 or -1 and any request without an area tool in
     * the main hand, so cycle can change the held stack without checking either again. Requests
     * are also throttled through Validators.rateLimit(10).
     */
    public static final Message<Integer> CYCLE = CHANNEL.toServer(
            "area_mode", ByteBufCodecs.VAR_INT,
            AreaMining::cycle)
                                                        .validate((p, step) -> step != 1 && step != -1 ? "bad step " + step : null)
                                                        .validate((p, step) -> p.getMainHandItem().is(AREA_TOOLS) ? null : "no area tool in hand")
                                                        .validate(Validators.rateLimit(10));

    /**
     * For example, a stored 4 reads as mode 1 and a stored -1 reads as mode 2, so a bad component
     * value can never index past SURCHARGE.
     */
    public static int mode(ItemStack stack) {
        // Keep the stored value within the valid mode range.
        return Math.floorMod(stack.getOrDefault(QolBlocks.AREA_MODE.get(), 0), MODES);
    }

    /**
     * Count of blocks per side for a mode.
     */
    public static int size(int mode) {
        // Mode 0 gives 1, mode 1 gives 3 and mode 2 gives 5.
        return 2 * mode + 1;
    }

    private static void cycle(ServerPlayer player, int step) {
        ItemStack tool = player.getMainHandItem();
        // Wraps in both directions: 5×5 stepped up becomes 1×1, and 1×1 stepped down becomes 5×5.
        int mode = Math.floorMod(mode(tool) + step, MODES);

        tool.set(QolBlocks.AREA_MODE.get(), mode);
        // Only players with a connection get the overlay message.
        if (player.connection != null) player.sendOverlayMessage(
                Component.translatable("message.belvatix.area_mode", size(mode), size(mode)));
    }

    // ── small sneak-strip coexistence ──────────────────────────────────────

    // Set while this class breaks blocks itself, so those breaks don't start another square.
    private static boolean breaking;

    /** True when stripping should stand down for this tool. */
    public static boolean suppressesStrip(ItemStack tool) {
        // Also true while this class breaks its queued blocks, whatever the tool's mode.
        return breaking || mode(tool) > 0;
    }

    // ── shape ────────────────────────────────────────────────────────────────

    /**
     * The cells around {@code origin} for {@code mode}, excluding the origin itself,
     * in the plane perpendicular to {@code look}'s axis, nearest first.
     */
    public static List<BlockPos> square(BlockPos origin, Direction look, int mode) {
        // Mode 1 yields 8 cells and mode 2 yields 24, because the origin is left out.
        List<BlockPos> out = new ArrayList<>();
        Direction.Axis forward = look.getAxis();
        // The perpendicular plane is spanned by the other two axes.
        for (int i = -mode; i <= mode; i++)
            for (int j = -mode; j <= mode; j++) {
                if (i == 0 && j == 0) continue;
                BlockPos p = switch (forward) {
                    case X -> origin.offset(0, i, j);
                    case Y -> origin.offset(i, 0, j);
                    case Z -> origin.offset(i, j, 0);
                };
                out.add(p);
            }
        // Nearest first, so the square is broken from the centre outward.
        out.sort(Comparator.comparingDouble(p -> p.distSqr(origin)));
        return out;
    }

    // ── break → queue ────────────────────────────────────────────────────────

    private record Pending(ServerPlayer player, ServerLevel level, ItemStack tool,
                           ArrayDeque<BlockPos> todo, double surcharge) { }

    /**
     * Holds at most one queue per player. Insertion order decides which players draw from the
     * shared per-tick budget first.
     */
    private static final Map<UUID, Pending> PENDING = new LinkedHashMap<>();

    public static void register(IEventBus modbus) {
        CHANNEL.register(modbus);
        // Lowest priority, so a break cancelled by another handler is seen as cancelled here.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, AreaMining::onBreak);
        NeoForge.EVENT_BUS.addListener(AreaMining::onServerTick);
        // Drops the queue on logout. run also stops on a removed player in case a tick comes
        // first.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> PENDING.remove(e.getEntity().getUUID()));

        // Show the current area size on area tools.
        NeoForge.EVENT_BUS.addListener((ItemTooltipEvent e) -> {
            if (!e.getItemStack().is(AREA_TOOLS)) return;
            int size = size(mode(e.getItemStack()));
            e.getToolTip().add(
                    Component.translatable("tooltip.belvatix.area_mode", size, size).withStyle(ChatFormatting.GRAY));
        });
    }


    /**
     * True while the seam breaker is in use by the player: its key is held, a sweep is running,
     * or it still has work queued for the player.
     */
    static boolean seamBreakerHas(Player p) {
        // keyState may be null, which counts as the key not being held.
        SeamBreaker.KeyState key = SeamBreaker.keyState(p);
        return (key != null && key.held())
               || SeamBreaker.sweeping()
               || SeamBreaker.busy(p);
    }

    /**
     * True while the player has area blocks queued.
     */
    public static boolean busy(Player p) {
        return PENDING.containsKey(p.getUUID());
    }

    /**
     * Queues the square around a block a player breaks with an area tool in a mode
     * above 1×1, as long as the tool is correct for the broken block and neither
     * sneaking, spectating, the seam breaker nor an already queued square is in the way.
     */
    private static void onBreak(BreakBlockEvent event) {
        // Breaks made by run fire this event too. Without the breaking check each queued block
        // would start a square of its own.
        if (event.isCanceled() || breaking || !(event.getPlayer() instanceof ServerPlayer player)
            || !(event.getLevel() instanceof ServerLevel level)) return;
        if (PlayerBreaks.active()) return;

        ItemStack tool = player.getMainHandItem();
        int mode = mode(tool);
        // Mode 0 is a plain single-block break.
        if (mode == 0 || !tool.is(AREA_TOOLS)) return;
        // A player whose square is still queued only breaks single blocks until that queue is
        // finished.
        if (player.isShiftKeyDown() || player.isSpectator()
            || seamBreakerHas(player)
            || PENDING.containsKey(player.getUUID()))
            return;
        // Only the origin block is checked here. Queued cells are checked one by one in run.
        if (!tool.isCorrectToolForDrops(event.getState())) return;

        // The held stack is kept by reference, because run stops on an identity mismatch. The
        // surcharge is fixed now, so changing the mode afterwards does not change what this queue
        // costs.
        PENDING.put(player.getUUID(),
                    new Pending(player,
                                level,
                                tool,
                                new ArrayDeque<>(square(event.getPos(),
                                                        SeamBreaker.look(player),
                                                        mode)),
                                SURCHARGE[mode]));
    }

    private static void onServerTick(ServerTickEvent.Post e) {
        tick(e.getServer());
    }

    /**
     * Works down the queues, sharing one budget of {@link #BLOCKS_PER_TICK} blocks
     * per tick across all players, and drops queues that are done.
     */
    public static void tick(MinecraftServer server) {
        // One budget is shared by all players. Players later in the map may get nothing this tick,
        // but their queues stay for the next one.
        int budget = BLOCKS_PER_TICK;
        var it = PENDING.values().iterator();
        while (it.hasNext() && budget > 0) {
            Pending pending = it.next();
            budget = run(pending, budget);
            // Removing through the iterator avoids a ConcurrentModificationException. Queues that
            // run cleared on a stop condition are dropped here as well.
            if (pending.todo.isEmpty()) it.remove();
        }
    }

    /**
     * Works a player's queue down through the player's own break path and returns
     * the remaining budget. The field is set around the whole call so the resulting
     * break events are ignored by {@link #onBreak}.
     */
    private static int run(Pending pending, int budget) {
        ServerPlayer player = pending.player;
        while (budget > 0 && !pending.todo.isEmpty()) {
            // Stop if the player is gone, changed level or tool, or the electric tool no longer works.
            ItemStack held = player.getMainHandItem();
            // The stack is compared by identity, so moving or replacing it ends the queue. In
            // creative mode a non-working electric tool is not a reason to stop.
            if (player.isRemoved()
                || player.level() != pending.level
                || held != pending.tool
                || (held.getItem() instanceof ElectricToolItem electric
                    && !electric.working(held) && !player.getAbilities().instabuild)) {
                pending.todo.clear();
                break;
            }
            // Skipped cells below cost no budget, so one tick may poll far more than
            // BLOCKS_PER_TICK positions.
            BlockPos pos = pending.todo.poll();
            // Skip unloaded chunks.
            if (!pending.level.isLoaded(pos)) continue;
            BlockState state = pending.level.getBlockState(pos);
            // Skip air, fluids and unbreakable blocks.
            if (state.isAir() || !state.getFluidState().isEmpty() || state.getDestroySpeed(pending.level, pos) < 0F) continue;
            // Only blocks the tool can harvest.
            if (!held.isCorrectToolForDrops(state)) continue;
            // Respect protected areas and build permissions.
            if (!pending.level.mayInteract(player, pos) || !player.mayBuild()) continue;

            // Budget is charged for each attempted break, whether or not it succeeds.
            budget--;
            // The finally block clears the flag even on the continue statements or an exception,
            // so later real breaks are seen again.
            breaking = true;
            try {
                boolean broke = player.gameMode.destroyBlock(pos);
                // Only a successful break with an electric tool pays a surcharge.
                if (!broke || !(held.getItem() instanceof ElectricToolItem electric)) continue;
                if (player.getAbilities().instabuild) continue;
                // For example, euPerBlock 100 in 5×5 mode (surcharge 0.5) costs an extra 50. In
                // 1×1 mode nothing is queued, so no surcharge applies.
                long extra = Math.round(electric.euPerBlock * pending.surcharge);
                // Clamped at zero, so a nearly empty tool still finishes the block instead of
                // going negative.
                electric.setEnergy(held, Math.max(0, electric.energy(held) - extra));
            } finally {
                breaking = false;
            }
        }
        return budget;
    }
}
