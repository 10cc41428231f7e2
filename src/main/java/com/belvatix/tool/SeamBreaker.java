package com.belvatix.tool;

import com.belvatix.item.ElectricToolItem;
import com.belvatix.item.MiningHammerItem;
import com.belvatix.item.TreeFelling;
import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.toolkit.PlayerBreaks;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Techy Techy's Seam Breaker.
 *
 * <p>While its key is held, breaking a block also breaks blocks around it, in the chosen
 * {@link Shape}. The extra blocks are queued and broken at most
 * {@link SeamBreakerSettings#BLOCKS_PER_TICK} a tick.
 *
 * <p>This class holds the breaking itself, the networking for the key, and the server side of
 * holding it.
 */
public final class SeamBreaker {
    /**
     * Two blocks each way from the origin gives 2 * 2 + 1 = 5 a side, matching the BOX shape's
     * 5x5x5 cube.
     */
    public static final int BOX_RADIUS = 2;
    public static final int RATE = 20;

    /** The key state a client sends: whether it is held, which shape, and whether drops go to the inventory. */
    public record KeyState(boolean held, int shape, boolean toInventory) {
        /**
         * Both ends decode the fields in this order: held, shape, toInventory. Reordering or
         * inserting a field changes the wire format.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, KeyState> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, KeyState::held,
                ByteBufCodecs.VAR_INT, KeyState::shape,
                ByteBufCodecs.BOOL, KeyState::toInventory,
                KeyState::new);
    }

    /** The shapes, in one order, both sides read it. */
    public enum Shape {
        /** Everything in reach that joins onto what was broken and is of the same kind. */
        CONNECTED(true),
        /** A square across the axis the player is looking along. */
        TUNNEL(false),
        /** A tunnel 1 wide and 2 high, its length {@link SeamBreakerSettings#TUNNEL_LENGTH}. */
        SMALL_TUNNEL(false),
        /** A flat square around the block broken. */
        FLOOR(false),
        /** A 5x5x5 cube around it, of the same kind. */
        BOX(true);

        /**
         * True for CONNECTED and BOX. A sweep in these shapes takes only blocks that pass
         * sameKind(origin); the other shapes take any eligible block.
         */
        public final boolean sameKind;

        Shape(boolean sameKind) {
            this.sameKind = sameKind;
        }

        /** "gui.belvatix.seam_breaker.shape.<name>". Translation keys are lowercase. */
        public String langKey() {
            // Locale.ROOT keeps the key the same whatever the default locale is.
            return "gui.belvatix.seam_breaker.shape." + name().toLowerCase(Locale.ROOT);
        }

        /** The chosen shape, wrapped back around the list either way. */
        public static Shape of(int index) {
            // The index is a position in values(), and it is what a KeyState carries. Reordering
            // the constants changes what every sent index means.
            Shape[] all = values();
            // floorMod keeps negative indexes in range. With five shapes, of(-1) is BOX and of(5)
            // is CONNECTED.
            return all[Math.floorMod(index, all.length)];
        }
    }

    private static final Channel CHANNEL = Channel.create("belvatix", "1");

    /**
     * This limit applies only to presses with held set (see below). A release is never turned away
     * by it, so a KEYS entry can always be cleared.
     */
    private static final Message.Validator<KeyState> PRESS_RATE = Validators.rateLimit(RATE);
    /**
     * A shape outside 0 to values().length - 1 (0 to 4 with five shapes) is rejected before
     * receive runs, so every stored KeyState names a real shape.
     */
    public static final Message<KeyState> KEY = CHANNEL.toServer("seam_breaker_key", KeyState.CODEC, SeamBreaker::receive)
            .validate((player, key) -> key.shape() >= 0 && key.shape() < Shape.values().length ? null
                    : "no such shape " + key.shape())
            .validate((player, key) -> key.held() ? PRESS_RATE.problem(player, key) : null);

    /** The key state each player last sent, kept while the key is held. */
    private static final Map<UUID, KeyState> KEYS = new ConcurrentHashMap<>();

    /** Sweeps under way, one per breaker. */
    private static final Map<UUID, Sweep> SWEEPS = new LinkedHashMap<>();

    /** The sweep whose block is being broken right now. */
    private static @Nullable Sweep current;

    public static void register(IEventBus modEventBus) {
        CHANNEL.register(modEventBus);
        SeamBreakerSettings.register();

        // LOWEST on both listeners, so they run after the others: a break or drops cancelled there
        // is seen as cancelled here.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, SeamBreaker::onBreak);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, SeamBreaker::onDrops);
        NeoForge.EVENT_BUS.addListener(SeamBreaker::onServerTick);
        NeoForge.EVENT_BUS.addListener(SeamBreaker::onLogout);
    }

    private static void receive(ServerPlayer player, KeyState key) {
        // Only held states are stored, and a release removes the entry. An entry in KEYS therefore
        // means the key is down.
        if (key.held()) {
            KEYS.put(player.getUUID(), key);
        } else {
            KEYS.remove(player.getUUID());
        }
    }

    /** The key state last received from this player, or null while the key is not held. */
    public static @Nullable KeyState keyState(Player player) {
        return KEYS.get(player.getUUID());
    }

    /** Whether a sweep is breaking right now. */
    public static boolean sweeping() {
        return current != null;
    }

    /** Whether a sweep is under way for this breaker. */
    public static boolean busy(Player player) {
        return SWEEPS.containsKey(player.getUUID());
    }

    /** Whether a sweep may take this block at all. */
    public static boolean eligible(Level level, BlockPos pos, BlockState state, Player player) {
        // A non-empty fluid state rules out waterlogged blocks as well as fluids themselves.
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return false;
        }
        if (state.getDestroySpeed(level, pos) < 0) {
            return false; // unbreakable, like bedrock
        }
        if (state.hasBlockEntity() && !SeamBreakerSettings.BLOCK_ENTITIES.get()) {
            return false;
        }
        // This uses the player's current tool, so the same block may be eligible for one tool and
        // not for another.
        return state.canHarvestBlock(level, pos, player);
    }

    /**
     * What counts as the same kind of block, by its tags rather than its id: an ore's
     * {@code c:ores/*} tag if it has one, else its smallest {@code *_logs} or {@code *_stems} tag,
     * else the block itself.
     */
    public static Predicate<BlockState> sameKind(BlockState origin) {
        TagKey<Block> ore = null;
        TagKey<Block> tree = null;
        int treeSize = Integer.MAX_VALUE;
        for (TagKey<Block> tag : origin.getBlock().builtInRegistryHolder().tags().toList()) {
            Identifier id = tag.location();
            if (id.getNamespace().equals("c") && id.getPath().startsWith("ores/")) {
                ore = tag;
            } else if ((id.getPath().endsWith("_logs") || id.getPath().endsWith("_stems"))
                    && !id.getPath().equals("logs_that_burn")) {
                // The smallest such tag is the most specific tree.
                int size = 0;
                // Counting walks the whole tag. This runs on every sameKind call, and each sweep
                // makes two: one in plan and one in the Sweep constructor.
                for (Holder<Block> ignored : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
                    size++;
                }
                // The comparison is strict, so among tags of equal size the first one seen stays.
                // Example: a log in a 4-member tag and a 12-member tag matches by the 4-member
                // one.
                if (size < treeSize) {
                    tree = tag;
                    treeSize = size;
                }
            }
        }
        TagKey<Block> family = ore != null ? ore : tree;
        if (family != null) {
            return state -> state.is(family);
        }
        // With neither tag, only this block matches, though every state of it does, whatever its
        // properties.
        Block block = origin.getBlock();
        return state -> state.is(block);
    }

    /**
     * Where a sweep from {@code origin}, in {@code shape}, goes, nearer first, no more than
     * {@code cap} long. Not the origin itself.
     */
    public static List<BlockPos> plan(
            Level level, BlockPos origin, BlockState state, Player player, Shape shape, int cap) {
        // A cap of 0 or less, or an origin the sweep could not take itself, plans nothing.
        if (cap <= 0 || !eligible(level, origin, state, player)) {
            return List.of();
        }
        Predicate<BlockState> kind = shape.sameKind ? sameKind(state) : s -> true;
        Predicate<BlockPos> takes = pos -> {
            // Positions in unloaded chunks are never taken, and isLoaded is checked before the
            // state is read.
            if (!level.isLoaded(pos)) {
                return false;
            }
            BlockState there = level.getBlockState(pos);
            return kind.test(there) && eligible(level, pos, there, player);
        };
        Comparator<BlockPos> nearest = Comparator.comparingDouble(pos -> pos.distSqr(origin));
        List<BlockPos> out = new ArrayList<>();
        switch (shape) {
            case CONNECTED -> {
                // The search stays inside a cube of this radius around the origin. At the default
                // 12 that is 25 a side, at most 25^3 - 1 = 15624 positions tested.
                int radius = SeamBreakerSettings.SEARCH_RADIUS.get();
                PriorityQueue<BlockPos> queue = new PriorityQueue<>(nearest);
                // A position is marked seen before it is tested. Each one is therefore tested
                // once, even if it fails, and is never queued twice.
                LongOpenHashSet seen = new LongOpenHashSet();
                seen.add(origin.asLong());
                // The origin is polled first, at distance 0, and is not added to out.
                queue.add(origin);
                // Stopping at cap means CONNECTED never plans more than cap blocks, and the search
                // ends early in a large seam.
                while (!queue.isEmpty() && out.size() < cap) {
                    BlockPos at = queue.poll();
                    if (!at.equals(origin)) {
                        out.add(at);
                    }
                    // All 26 neighbours are visited, edges and corners included, so diagonal veins
                    // are followed.
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dy = -1; dy <= 1; dy++) {
                            for (int dz = -1; dz <= 1; dz++) {
                                if (dx == 0 && dy == 0 && dz == 0) {
                                    continue;
                                }
                                BlockPos next = at.offset(dx, dy, dz);
                                // The bound is per axis, so the search region is a cube rather
                                // than a sphere.
                                if (Math.abs(next.getX() - origin.getX()) > radius
                                        || Math.abs(next.getY() - origin.getY()) > radius
                                        || Math.abs(next.getZ() - origin.getZ()) > radius) {
                                    continue;
                                }
                                if (seen.add(next.asLong()) && takes.test(next)) {
                                    queue.add(next);
                                }
                            }
                        }
                    }
                }
            }
            case TUNNEL -> {
                for (BlockPos pos : MiningHammerItem.square(origin, look(player).getAxis())) {
                    if (takes.test(pos)) {
                        out.add(pos);
                    }
                }
                out.sort(nearest);
            }
            case SMALL_TUNNEL -> {
                Direction ahead = look(player);
                // Looking up or down, the second block sits in the player's horizontal facing.
                // Looking level, it sits above when the origin is at or below the player's block
                // Y, and below otherwise.
                Direction second = ahead.getAxis().isVertical()
                        ? player.getDirection()
                        : (origin.getY() <= player.getBlockY() ? Direction.UP : Direction.DOWN);
                // Every step adds the block beside it, and every step but the first adds itself.
                // At the default 16 that is up to 16 * 2 - 1 = 31 blocks, in step order and not
                // sorted.
                int length = SeamBreakerSettings.TUNNEL_LENGTH.get();
                for (int i = 0; i < length; i++) {
                    BlockPos step = origin.relative(ahead, i);
                    if (i > 0 && takes.test(step)) { // the first step is the origin itself
                        out.add(step);
                    }
                    BlockPos beside = step.relative(second);
                    if (takes.test(beside)) {
                        out.add(beside);
                    }
                }
            }
            case FLOOR -> {
                for (BlockPos pos : MiningHammerItem.square(origin, Direction.Axis.Y)) {
                    if (takes.test(pos)) {
                        out.add(pos);
                    }
                }
                out.sort(nearest);
            }
            case BOX -> {
                for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-2, -2, -2), origin.offset(2, 2, 2))) {
                    if (!pos.equals(origin) && takes.test(pos)) {
                        // betweenClosed reuses one mutable position, so it must be copied with
                        // immutable() before it is kept.
                        out.add(pos.immutable());
                    }
                }
                out.sort(nearest);
            }
        }
        // Only the shapes other than CONNECTED can overrun cap. The first cap in list order are
        // kept.
        return out.size() > cap ? List.copyOf(out.subList(0, cap)) : out;
    }

    public static Direction look(Player player) {
        // Snaps the look vector to the nearest of the six directions, so a steep downward look
        // gives DOWN.
        return Direction.getApproximateNearest(player.getLookAngle());
    }

    /** Whether a tool can take one more block without breaking, or, if electric, while it still works. */
    public static boolean canAfford(Player player, ItemStack tool) {
        if (player.getAbilities().instabuild) {
            return true;
        }
        // An electric tool is judged only by working(tool), never by its durability.
        if (tool.getItem() instanceof ElectricToolItem electric) {
            return electric.working(tool);
        }
        if (!tool.isDamageableItem()) {
            return true;
        }
        Tool rules = tool.get(DataComponents.TOOL);
        // The cost is at least 1, even when the tool's rule says 0 per block. Example: max 256 at
        // damage 254 leaves 2 > 1, so one more block is allowed; at damage 255 it leaves 1 and the
        // sweep stops.
        int cost = Math.max(1, rules == null ? 1 : rules.damagePerBlock());
        // `remaining > cost`, never `>=`: the sweep never breaks the tool.
        return tool.getMaxDamage() - tool.getDamageValue() > cost;
    }

    /** A log broken with a tree-felling tool is left to {@link TreeFelling}. */
    private static boolean fellingWins(ItemStack tool, BlockState state) {
        // All three conditions must hold. A log broken with any other tool is swept as usual.
        return state.is(BlockTags.LOGS)
                && tool.getOrDefault(PowerRegistry.TREE_FELLING.get(), false)
                && TreeFelling.fellsTrees(tool);
    }

    /** A sweep under way: where it goes, and what it is doing there. */
    private static final class Sweep {
        final ServerPlayer player;
        final ServerLevel level;
        final BlockPos origin;
        final BlockState originState;
        /**
         * Kept by reference, because run compares the main-hand stack against this exact object.
         */
        final ItemStack tool;
        /** Whether the sweep began with an empty hand. */
        final boolean bareHanded;
        /** Fixed when the sweep is made. */
        final Predicate<BlockState> kind;
        final boolean toInventory;
        /**
         * Taken from the front, so blocks are broken in plan's order.
         */
        final ArrayDeque<BlockPos> todo;
        /** Whether the sweep has had its first run. */
        boolean started;
        /** XP of the sweep's blocks, dropped once its end is reached. */
        int xp;

        Sweep(ServerPlayer player, ServerLevel level, BlockPos origin, BlockState originState,
                ItemStack tool, Shape shape, boolean toInventory, List<BlockPos> todo) {
            this.player = player;
            this.level = level;
            // immutable() here stops a mutable position passed in from moving the origin later.
            this.origin = origin.immutable();
            this.originState = originState;
            this.tool = tool;
            this.bareHanded = tool.isEmpty();
            this.kind = shape.sameKind ? sameKind(originState) : s -> true;
            this.toInventory = toInventory;
            this.todo = new ArrayDeque<>(todo);
        }

        /** Where the sweep's XP goes: at the player when drops go to the inventory, over the origin if not. */
        Vec3 dropPoint() {
            return toInventory ? player.position() : Vec3.atCenterOf(origin);
        }
    }

    /**
     * Plans a sweep when a player breaks a block with the key held. LOWEST, so the other
     * listeners have their say first.
     */
    private static void onBreak(BreakBlockEvent event) {
        if (event.isCanceled() || current != null) {
            return; // a break of our own takes the same road, and must not be heard twice
        }
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // A block broken on a player's behalf by something else (tree felling and the like)
        // breaks that block and that is all.
        if (PlayerBreaks.active()) {
            return;
        }
        KeyState key = KEYS.get(player.getUUID());
        // One sweep per player: a break while an earlier sweep is still queued starts none.
        // Spectators never sweep.
        if (key == null || !key.held() || !SeamBreakerSettings.ENABLED.get()
                || SWEEPS.containsKey(player.getUUID())
                || player.isSpectator()) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        if (fellingWins(tool, event.getState())) {
            // Tree felling handles this break.
            return;
        }
        Shape shape = Shape.of(key.shape());
        List<BlockPos> blocks = plan(level, event.getPos(), event.getState(), player, shape,
                SeamBreakerSettings.MAX_BLOCKS.get());
        if (blocks.isEmpty()) {
            return; // nothing else to take
        }
        // The sweep is only queued here, and nothing is broken until tick runs. Its first run
        // checks that the origin actually went.
        SWEEPS.put(player.getUUID(), new Sweep(
                player, level, event.getPos(), event.getState(), tool, shape, key.toInventory(), blocks));
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        tick(event.getServer());
    }

    /** Break what is owed, a bounded number of blocks across all sweeps, oldest sweep first. */
    public static void tick(MinecraftServer server) {
        if (SWEEPS.isEmpty()) {
            return;
        }
        // One budget is shared by all sweeps. At 64 a tick with two sweeps of 50, the first
        // finishes and the second gets 14 now and the rest on later ticks.
        int budget = SeamBreakerSettings.BLOCKS_PER_TICK.get();
        Iterator<Sweep> it = SWEEPS.values().iterator();
        // A sweep not reached this tick keeps its place, and insertion order puts it ahead of
        // newer ones on the next tick.
        while (it.hasNext() && budget > 0) {
            Sweep sweep = it.next();
            budget = run(sweep, budget);
            // A sweep whose queue was cleared early, by a tool change or the player leaving, also
            // ends here and still awards the XP it gathered.
            if (sweep.todo.isEmpty()) {
                it.remove();
                // All of the sweep's XP at once, not one orb per block.
                if (sweep.xp > 0) {
                    ExperienceOrb.award(sweep.level, sweep.dropPoint(), sweep.xp);
                }
            }
        }
    }

    /** Spend {@code budget} on one sweep and return what is left. The rules are re-read for every block. */
    private static int run(Sweep sweep, int budget) {
        ServerPlayer player = sweep.player;
        if (!sweep.started) {
            sweep.started = true;
            // == compares the exact block state, so any change to the origin, even of one
            // property, counts as broken.
            if (sweep.level.getBlockState(sweep.origin) == sweep.originState) {
                // The origin is still there, so its break did not go through: take nothing.
                sweep.todo.clear();
            }
        }
        while (budget > 0 && !sweep.todo.isEmpty()) {
            // A player who has left, or who is now in another level, ends the sweep.
            if (player.isRemoved() || player.level() != sweep.level) {
                sweep.todo.clear();
                break;
            }
            // Check the tool in the hand now, not the one at key-down.
            ItemStack held = player.getMainHandItem();
            // This checks identity, not equality: another stack of the same item still ends the
            // sweep. Two empty hands count as the same.
            if (held != sweep.tool && !(held.isEmpty() && sweep.tool.isEmpty())) {
                sweep.todo.clear(); // the tool changed
                break;
            }
            // Checked before each block, so the tool is never worn to breaking. An empty hand in a
            // sweep that began with a tool means the tool is gone.
            if (!canAfford(player, held) || (held.isEmpty() && !sweep.bareHanded)) {
                sweep.todo.clear();
                break;
            }
            BlockPos pos = sweep.todo.poll();
            if (!sweep.level.isLoaded(pos)) {
                continue;
            }
            BlockState state = sweep.level.getBlockState(pos);
            // The world may have changed since the queue was made: something broke it,
            // something filled it.
            if (!sweep.kind.test(state) || !eligible(sweep.level, pos, state, player)) {
                continue;
            }
            if (!sweep.level.mayInteract(player, pos) || !player.mayBuild()) {
                continue; // spawn protection, a claim, an adventure map: none of it is ours to take
            }
            // Budget is spent on the attempt whether or not destroyBlock succeeds. The skips above
            // cost nothing.
            budget--;
            // While current is set, onBreak ignores the break event this causes, and onDrops
            // routes the drops to this sweep.
            current = sweep;
            try {
                // Break as the player's own break would, so events, protection, tool wear and
                // drops all go the usual way.
                if (player.gameMode.destroyBlock(pos) && !player.getAbilities().instabuild) {
                    // Exhaustion is added only for a block that actually broke, and never in
                    // creative.
                    player.causeFoodExhaustion(SeamBreakerSettings.EXHAUSTION.get().floatValue());
                }
            } finally {
                // finally keeps an exception from leaving current set. A stuck current would make
                // onBreak ignore every later break.
                current = null;
            }
        }
        return budget;
    }

    /**
     * A sweep's drops go into the player's inventory if asked, else are gathered over the
     * origin, and their XP is held back until the sweep ends.
     *
     * <p>The origin's own drops only go to the inventory if asked; where they lie and their XP
     * are left alone.
     */
    private static void onDrops(BlockDropsEvent event) {
        if (event.isCanceled()) {
            return;
        }
        // A swept block's drops arrive while current is set. The origin's drops arrive with
        // current null, before the sweep's first run, and are matched by breaker and position.
        Sweep sweep = current;
        boolean origin = false;
        if (sweep == null && event.getBreaker() instanceof ServerPlayer player) {
            Sweep queued = SWEEPS.get(player.getUUID());
            if (queued != null && !queued.started && queued.origin.equals(event.getPos())) {
                sweep = queued;
                origin = true;
            }
        }
        // Drops from a block broken by any other breaker are left alone.
        if (sweep == null || event.getBreaker() != sweep.player) {
            return;
        }
        Vec3 at = Vec3.atCenterOf(sweep.origin);
        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            if (sweep.toInventory) {
                // Inventory.add shrinks the stack by what fit. An emptied stack is removed from
                // the drops; a partly taken one still falls.
                sweep.player.getInventory().add(drop.getItem());
                if (drop.getItem().isEmpty()) {
                    it.remove();
                    continue;
                }
            }
            if (!origin) {
                // Swept drops are moved to the origin's centre and stopped, so whatever stays on
                // the ground lies in one pile.
                drop.setPos(at.x, at.y, at.z);
                drop.setDeltaMovement(Vec3.ZERO);
            }
        }
        if (!origin) {
            // The XP is held back and cleared in the event, so the block spawns no orbs; tick
            // awards the sum when the sweep ends. The origin keeps its own XP.
            sweep.xp += event.getDroppedExperience();
            event.setDroppedExperience(0);
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        KEYS.remove(event.getEntity().getUUID());
        // A sweep removed here never reaches its end in tick, so its held-back XP is not awarded.
        SWEEPS.remove(event.getEntity().getUUID());
    }

    private SeamBreaker() {
    }
}
