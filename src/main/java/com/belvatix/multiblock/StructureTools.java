package com.belvatix.multiblock;

import com.belvatix.block.MachineBlock;
import com.belvatix.machine.MachineSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Tools for finishing and previewing a multiblock structure around its
 * controller.
 *
 * <p>{@link #unfinished} walks the pattern, maps every placement into the
 * world via the controller's facing, and lists the cells that do not hold a
 * block that belongs there. {@link #build} places what the player can pay for
 * from their own inventory; each placement goes through
 * {@link EventHooks#onBlockPlace}, and a refused placement is undone and
 * counted.
 *
 * <p>{@link #project} marks every missing cell with {@code BlockMarker}
 * particles through {@link MultiblockHighlighter}, sent only to the player who
 * asked. The marks are refreshed by rescanning until the structure is
 * complete, the player leaves the level, or {@link #PROJECTION_TICKS} pass.
 */
@EventBusSubscriber(modid = "belvatix")
public final class StructureTools {

    /** How long a projection stays shown, in game ticks. */
    public static final int PROJECTION_TICKS = 600;

    /**
     * Most blocks a single build places; repeating it continues the
     * structure. The count of cells still missing is reported either way.
     */
    public static final int MAX_PLACED = 512;

    /**
     * One hole: where the wall wants a block, which part belongs there, and
     * what is standing there instead.
     */
    public record Spot(BlockPos pos, MultiblockPattern.Part part, BlockState found) { }

    /**
     * Every cell of {@code pattern} that does not hold an accepted block,
     * given the controller's position and {@code facing}. Both building and
     * projection use this, so the preview matches what gets placed.
     */
    public static List<Spot> unfinished(Level level, MultiblockPattern pattern, BlockPos controller,
                                        Direction facing) {
        List<Spot> spots = new ArrayList<>();
        for (MultiblockPattern.Placement placement : pattern.placements()) {
            char symbol = placement.symbol();
            // These three symbols never produce a spot, whatever part the pattern maps them to.
            if (symbol == 'K' || symbol == ' ' || symbol == '.') {
                continue;
            }
            MultiblockPattern.Part part = pattern.partFor(symbol);
            // A symbol with no part is skipped, so it can never show as missing or be built.
            if (part == null) {
                continue;
            }
            BlockPos at = pattern.toWorld(level, controller, facing,
                    placement.x(), placement.y(), placement.z());
            BlockState found = level.getBlockState(at);
            if (!part.accepts(found)) {
                spots.add(new Spot(at, part, found));
            }
        }
        // An empty list means every mapped cell accepts its block. Projection uses that to end
        // itself.
        return spots;
    }

    /**
     * The structure of the controller at {@code pos}, or null if there is no
     * controller there or its block has no facing.
     */
    public static @Nullable Target target(Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof MultiblockControllerEntity controller)) {
            return null;
        }
        BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(MachineBlock.FACING)) {
            return null;
        }
        return new Target(controller.structure().pattern(), pos, state.getValue(MachineBlock.FACING));
    }

    public record Target(MultiblockPattern pattern, BlockPos controller, Direction facing) { }

    /** What a {@link #build} managed, what it had to leave, and for what. */
    public record Built(int placed, int left, @Nullable Block mostWanted) { }

    /**
     * Places at most MAX_PLACED blocks from a scan taken before placing anything. Each block is
     * paid for only after the place event has accepted it.
     */
    public static Built build(ServerLevel level, Player player, Target target) {
        int placed = 0;
        // What the player should bring next time - counted whether it is for
        // want of blocks or for want of the right to put one there.
        java.util.Map<Block, Integer> wanted = new java.util.HashMap<>();
        List<Spot> spots = unfinished(level, target.pattern(), target.controller(), target.facing());
        for (Spot spot : spots) {
            // Spots past the cap are not added to wanted, so mostWanted reflects only the spots
            // visited.
            if (placed >= MAX_PLACED) {
                break;
            }
            // A solid block in the way, or a cell the player may not edit, also counts as wanted,
            // even though more blocks would not help.
            if (!spot.found().canBeReplaced() || !MachineSettings.mayEdit(player, level, spot.pos())) {
                wanted.merge(spot.part().preview(), 1, Integer::sum);
                continue;
            }
            Block block = pick(player, spot.part());
            if (block == null) {
                wanted.merge(spot.part().preview(), 1, Integer::sum);
                continue;
            }
            BlockState state = block.defaultBlockState();
            // Don't place a block into an entity standing in the cell.
            if (!level.isUnobstructed(state, spot.pos(), CollisionContext.empty())) {
                wanted.merge(spot.part().preview(), 1, Integer::sum);
                continue;
            }
            BlockSnapshot before = BlockSnapshot.create(level.dimension(), level, spot.pos());
            // If setBlock changes nothing there is nothing to undo. The spot is not counted in
            // wanted, but the rescan still counts it in left.
            if (!level.setBlock(spot.pos(), state, Block.UPDATE_ALL)) {
                continue;
            }
            // The block is set before the hook so the event sees the new state. A refusal restores
            // the snapshot taken before setBlock, and no item has been taken yet.
            if (EventHooks.onBlockPlace(player, before, Direction.UP)) {
                before.restore();
                wanted.merge(spot.part().preview(), 1, Integer::sum);
                continue;
            }
            if (!player.getAbilities().instabuild) {
                take(player, block);
            }
            // A fresh one-item stack is passed, never the player's own stack.
            block.setPlacedBy(level, spot.pos(), state, player, new ItemStack(block));
            placed++;
        }
        if (placed > 0) {
            level.playSound(null, target.controller(), SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        // Rescanned rather than derived from placed, so left also covers capped, refused and
        // skipped spots.
        int left = unfinished(level, target.pattern(), target.controller(), target.facing()).size();
        // On a tie the winner depends on the HashMap's iteration order. Null when nothing was
        // wanted.
        Block most = wanted.entrySet().stream()
                .max(java.util.Map.Entry.comparingByValue())
                .map(java.util.Map.Entry::getKey)
                .orElse(null);
        return new Built(placed, left, most);
    }

    /** The block to place in a part's slot: creative builds whatever, anyone else only what they hold. */
    private static @Nullable Block pick(Player player, MultiblockPattern.Part part) {
        // Creative players get the part's preview block, without checking the part's list or their
        // inventory.
        if (player.getAbilities().instabuild) {
            return part.preview();
        }
        // Options are tried in the part's order, and the first one held wins.
        for (Supplier<? extends Block> option : part.blocks()) {
            Block block = option.get();
            if (slotOf(player, block) >= 0) {
                return block;
            }
        }
        return null;
    }

    /**
     * Returns the lowest matching slot index, or -1 if none matches.
     */
    private static int slotOf(Player player, Block block) {
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            // Only plain block items without changed components count as
            // building material.
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem item
                    && item.getBlock() == block && stack.isComponentsPatchEmpty()) {
                return slot;
            }
        }
        return -1;
    }

    private static void take(Player player, Block block) {
        int slot = slotOf(player, block);
        if (slot >= 0) {
            player.getInventory().getItem(slot).shrink(1);
        }
    }

    // --- projections ---------------------------------------------------------

    /** One marked structure, owned by the player who marked it. */
    private record Projection(ServerLevel level, Target target, long until) { }

    /**
     * Keyed by player UUID, so a new projection replaces that player's previous one.
     */
    private static final Map<UUID, Projection> PROJECTIONS = new HashMap<>();

    /**
     * Caps the marks sent per refresh. Only the spots nearest the player are shown.
     */
    private static final int MAX_MARKED = 96;

    /** Marks {@code target}'s structure for {@code player}. @return number of unfinished cells */
    public static int project(ServerPlayer player, Target target) {
        ServerLevel level = player.level();
        // Registered even when nothing is missing. The next refresh then finds no spots and drops
        // it.
        PROJECTIONS.put(player.getUUID(),
                new Projection(level, target, level.getGameTime() + PROJECTION_TICKS));
        List<Spot> spots = unfinished(level, target.pattern(), target.controller(), target.facing());
        show(level, player, spots);
        return spots.size();
    }

    /** Paints the spots nearest to {@code player}, for that player only. */
    private static void show(ServerLevel level, ServerPlayer player, List<Spot> spots) {
        // Sized for all spots, although at most MAX_MARKED are added.
        List<MultiblockPattern.Problem> problems = new ArrayList<>(spots.size());
        for (Spot spot : MultiblockHighlighter.nearest(player, spots, Spot::pos, MAX_MARKED)) {
            BlockPos pos = spot.pos();
            level.sendParticles(player,
                    new BlockParticleOption(ParticleTypes.BLOCK_MARKER, spot.part().preview().defaultBlockState()),
                    true, true, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 1, 0, 0, 0, 0);
            problems.add(new MultiblockPattern.Problem(pos, spot.part().preview(), spot.found()));
        }
        // The highlighter receives the same nearest subset as the particles.
        MultiblockHighlighter.show(level, player, problems);
    }

    public static boolean projecting(UUID player) {
        return PROJECTIONS.containsKey(player);
    }

    @SubscribeEvent
    static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        PROJECTIONS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent event) {
        forgetAll();
    }

    /** Drops every marked structure - used when a server shuts down. */
    public static void forgetAll() {
        PROJECTIONS.clear();
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        // Refreshes every 60 server ticks. The cadence uses the server tick count, while expiry
        // uses the level's game time.
        if (PROJECTIONS.isEmpty() || event.getServer().getTickCount() % 60 != 0) {
            return;
        }
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Projection>> entries = PROJECTIONS.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<UUID, Projection> entry = entries.next();
            Projection projection = entry.getValue();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            // Dropped if the player is gone or in another level, the time has run out, or the
            // controller's position is no longer loaded.
            if (player == null || player.level() != projection.level()
                    || projection.level().getGameTime() > projection.until()
                    || !projection.level().isLoaded(projection.target().controller())) {
                entries.remove();
                continue;
            }
            // Rescanned rather than replayed, so the marks leave as blocks
            // arrive - a preview shows what is missing, not what was.
            Target target = projection.target();
            List<Spot> spots = unfinished(projection.level(), target.pattern(),
                    target.controller(), target.facing());
            if (spots.isEmpty()) {
                entries.remove();
                continue;
            }
            show(projection.level(), player, spots);
        }
    }

    private StructureTools() { }
}
