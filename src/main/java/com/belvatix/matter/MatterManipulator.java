package com.belvatix.matter;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.drone.RemoteAccess;
import com.belvatix.machine.MachineSettings;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * What the manipulator does once you activate it: records or rebuilds a {@link Template}, or moves
 * machine settings between a machine and the tool.
 *
 * <p>A build never runs in one tick. A {@link Job} spreads it over many, placing at most
 * {@code BLOCKS_PER_TICK} blocks a tick across all builds. It pays from the tool's own charge and from
 * the inventory of the person holding it.
 *
 * <p>{@link #JOBS} is only touched on the server thread.</p>
 */
public final class MatterManipulator {

    /**
     * Keyed by player, so each player has at most one build. Insertion order means tick() serves
     * older builds first, and once the budget runs out on them, later builds wait for another
     * tick.
     */
    private static final Map<UUID, Job> JOBS = new LinkedHashMap<>();

    /** How many ticks pass between energy write-backs onto the tool mid-build. */
    private static final int FLUSH_TICKS = 20;

    /** Hooks the server tick and player logout on the game bus. */
    public static void register(final IEventBus modEventBus) {
        // Builds advance at the start of each server tick. Everything that touches JOBS runs here,
        // from logout, or from item use on the server.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Pre event) -> tick(event.getServer()));
        // Someone logging out should not strand a build holding them (and their held tool) alive.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            // Removing the job is what lets the player and their stack go. Flushing first makes
            // sure the blocks already placed are charged to the tool.
            final var job = JOBS.remove(event.getEntity().getUUID());
            if (job != null) {
                flush(job);
            }
        });
    }

    /** Whether this player's manipulator is still working through a build. */
    public static boolean busy(final ServerPlayer player) {
        return JOBS.containsKey(player.getUUID());
    }

    /**
     * Copy mode: the first press marks a corner, the second actually takes the copy.
     */
    public static InteractionResult markCopy(final ServerPlayer player, final ItemStack stack, final BlockPos pos) {
        final BlockPos first = MatterManipulatorItem.corner(stack);
        if (first == null) {
            MatterManipulatorItem.setCorner(stack, pos, player.level());
            RemoteAccess.tell(player, Component.translatable(
                    "message.belvatix.matter_corner",
                    pos.getX(), pos.getY(), pos.getZ()));
            return InteractionResult.SUCCESS;
        }
        // The second corner must be in the dimension the first one was marked in.
        if (otherDimension(player, stack)) {
            return InteractionResult.FAIL;
        }
        // The corner is cleared before the size check, so an oversized box starts again from a new
        // first corner. A dimension mismatch above keeps the first corner instead.
        MatterManipulatorItem.setCorner(stack, null);
        if (!fits(player, first, pos)) {
            return InteractionResult.FAIL;
        }
        final var copy = Template.copy(player.level(), first, pos, player.getDirection());
        if (copy.cells().isEmpty()) {
            RemoteAccess.tell(player, Component.translatable("message.belvatix.matter_nothing")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        MatterManipulatorItem.update(stack, tag -> tag.put("template", copy.save()));
        final var size = copy.size();
        RemoteAccess.tell(player, Component.translatable(
                "message.belvatix.matter_copied",
                copy.cells().size(), size.getX(), size.getY(), size.getZ()));
        return InteractionResult.SUCCESS;
    }

    /** Whether the saved corner was marked in a different dimension than the player is in now; tells
     *  the player if so. */
    private static boolean otherDimension(final ServerPlayer player, final ItemStack stack) {
        final String dimension = MatterManipulatorItem.cornerDimension(stack);
        if (!dimension.isEmpty() && !dimension.equals(player.level().dimension().identifier().toString())) {
            RemoteAccess.tell(player, Component.translatable("message.belvatix.matter_other_dimension")
                    .withStyle(ChatFormatting.RED));
            return true;
        }
        return false;
    }

    private static boolean fits(final ServerPlayer player, final BlockPos a, final BlockPos b) {
        final int max = MatterSettings.MAX_SIZE.get();
        // The corners are inclusive, hence the +1. For example, (0,0,0) and (4,1,9) give 5x2x10.
        // Only the longest side is compared with MAX_SIZE; volume is not limited.
        final var size = BlockPos.max(a, b).subtract(BlockPos.min(a, b)).offset(1, 1, 1);
        if (Math.max(size.getX(), Math.max(size.getY(), size.getZ())) > max) {
            RemoteAccess.tell(player, Component.translatable("message.belvatix.matter_too_big", max)
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        return true;
    }

    /**
     * Paste mode: start a build with the copied template anchored at the position "paste" was clicked.
     */
    public static InteractionResult startPaste(final ServerPlayer player, final ItemStack stack, final BlockPos anchor) {
        if (busy(player)) {
            RemoteAccess.tell(player, Component.translatable("message.belvatix.matter_busy")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        final var level = player.level();
        // This is null when the tool holds no "template" tag, so a tool that has never copied
        // falls into the no-copy message below.
        final var template = MatterManipulatorItem.data(stack).getCompound("template")
                .map(tag -> Template.load(tag, level.holderLookup(Registries.BLOCK), MatterSettings.MAX_SIZE.get()))
                .orElse(null);
        if (template == null || template.cells().isEmpty()) {
            RemoteAccess.tell(player, Component.translatable("message.belvatix.matter_no_copy")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        final var rotation = template.rotationTo(player.getDirection());
        final List<Template.Cell> cells = template.placed(anchor, rotation);
        // Remember which hand, so we keep powering the tool that is actually held — one carried in the
        // other hand is not the one that pays for the blocks.
        final InteractionHand hand = player.getOffhandItem() == stack ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        // The Job keeps this exact stack object. Energy is later written back to it, and the build
        // only continues while this same object is in that hand.
        JOBS.put(player.getUUID(), new Job(player, level, stack, hand, cells));
        RemoteAccess.tell(player, Component.translatable("message.belvatix.matter_building", cells.size()));
        return InteractionResult.SUCCESS;
    }

    /** One build, in progress. A server-thread object — it holds the player. */
    private static final class Job {
        final ServerPlayer player;
        final ServerLevel level;
        final ItemStack tool;
        final InteractionHand hand;
        final ArrayDeque<Template.Cell> todo;
        int placed;
        int missing;
        int refused;
        int occupied;
        /** Ticks this job has run; spent energy is written back every {@link #FLUSH_TICKS} of them. */
        int ticks;
        /** Energy the build has spent that the tool has not been told about yet; see {@link #flush}. */
        long spent;
        /** Message key shown instead of the summary when the build stops short (out of energy, tool no
         *  longer held, player gone or in another level). */
        @Nullable
        String stopped;

        /**
         * Cells are queued in the order placed() returned them and are placed in that order.
         */
        Job(final ServerPlayer player, final ServerLevel level, final ItemStack tool, final InteractionHand hand, final List<Template.Cell> cells) {
            this.player = player;
            this.level = level;
            this.tool = tool;
            this.hand = hand;
            this.todo = new ArrayDeque<>(cells);
        }
    }

    /** Runs as many block placements as a tick's block budget allows, across every player building. */
    public static void tick(final MinecraftServer server) {
        // This is the common case: no builds, so no settings lookup and no iteration.
        if (JOBS.isEmpty()) {
            return;
        }
        int budget = MatterSettings.BLOCKS_PER_TICK.get();
        final var jobs = JOBS.values().iterator();
        // One budget is shared by all jobs. Say BLOCKS_PER_TICK is 64 and the first job has 100
        // cells left: it takes all 64, and later jobs neither run nor count a tick this time.
        while (jobs.hasNext() && budget > 0) {
            final Job job = jobs.next();
            budget = run(job, budget);
            // ticks only counts ticks in which this job was reached. Energy is written back every
            // 20 of those, so an interrupted server loses at most that much unpaid work.
            if (++job.ticks % FLUSH_TICKS == 0) {
                flush(job);
            }
            if (job.todo.isEmpty() || job.stopped != null) {
                // Removal goes through the iterator; removing from JOBS directly here would fail
                // on the next call to next().
                jobs.remove();
                // The final spend is written to the tool before the player is told, so the tooltip
                // already shows the charge after the build.
                flush(job);
                final Component message = job.stopped != null
                        ? Component.translatable(job.stopped, job.placed).withStyle(ChatFormatting.RED)
                        : Component.translatable("message.belvatix.matter_built",
                                job.placed, job.missing, job.refused, job.occupied);
                RemoteAccess.tell(job.player, message);
            }
        }
    }

    /**
     * Deducts the energy a build has spent from the tool it came out of, in one write rather than one
     * per block.
     */
    private static void flush(final Job job) {
        // The result is clamped at zero. With 1000 stored and 1500 spent, the tool is left at 0.
        // spent is zeroed either way, so no block is deducted twice.
        if (job.spent > 0 && job.tool.getItem() instanceof MatterManipulatorItem item) {
            item.setEnergy(job.tool, Math.max(0, item.energy(job.tool) - job.spent));
        }
        job.spent = 0;
    }

    private static int run(final Job job, int budget) {
        final ServerPlayer player = job.player;
        // Creative mode shouldn't cost inventories nor (indeed) energy.
        final boolean creative = player.getAbilities().instabuild;
        final int eu = MatterSettings.EU_PER_BLOCK.get();
        // A job holds its tool across ticks; once the player is gone, has changed level or no longer
        // holds that tool in that hand, the build stops where it is.
        while (budget > 0 && !job.todo.isEmpty()) {
            // This is checked before every cell, not once per tick, so a tool swapped out mid-tick
            // stops the build at the next cell.
            if (player.isRemoved() || player.level() != job.level
                    || player.getItemInHand(job.hand) != job.tool) {
                job.stopped = "message.belvatix.matter_stopped";
                return budget;
            }
            // Unflushed spending counts as already gone. With 5000 stored, 4200 spent and 1000 per
            // block, 800 is left, so the build stops.
            if (!creative && job.tool.getItem() instanceof MatterManipulatorItem item
                    && item.energy(job.tool) - job.spent < eu) {
                job.stopped = "message.belvatix.matter_no_charge";
                return budget;
            }
            final var cell = job.todo.poll();
            // Every attempted cell uses budget, including ones that end up skipped. A build full
            // of occupied cells still advances at most BLOCKS_PER_TICK a tick.
            budget--;
            // EU only for what was actually placed; paying for a place that was skipped would drain the
            // tool for nothing.
            switch (place(player, job.level, cell.rel(), cell.state(), creative)) {
                case PLACED -> {
                    job.placed++;
                    if (!creative) {
                        job.spent += eu;
                    }
                }
                case MISSING -> job.missing++;
                case REFUSED -> job.refused++;
                case OCCUPIED -> job.occupied++;
            }
        }
        return budget;
    }

    /** Why a placement did (or didn't) happen; the job counts them for the summary. */
    public enum Outcome {
        PLACED,
        /** Not enough material in inventory to cover the block. */
        MISSING,
        /** The position can't be edited here (unloaded, out of build height, not allowed for this player,
         *  or the placement was cancelled). */
        REFUSED,
        /** Something's in the way, the block is already there, or it couldn't stand there. */
        OCCUPIED
    }

    /**
     * Places one block: a permission check, a block place event for other mods, consuming the material
     * (creative waives it).
     */
    public static Outcome place(final ServerPlayer player, final ServerLevel level, final BlockPos pos,
                                final BlockState state, final boolean creative) {
        // This check comes first, so an unloaded position is never read or written below.
        if (!level.isLoaded(pos) || level.isOutsideBuildHeight(pos)) {
            return Outcome.REFUSED;
        }
        final BlockState there = level.getBlockState(pos);
        // A block already in its target state counts as occupied. Re-pasting over a finished build
        // therefore costs neither blocks nor energy.
        if (there.equals(state)) {
            return Outcome.OCCUPIED;
        }
        // Any block entity stops placement, even a replaceable one, so containers and machines are
        // never overwritten.
        if (!(there.isAir() || there.canBeReplaced()) || level.getBlockEntity(pos) != null) {
            return Outcome.OCCUPIED;
        }
        if (!state.canSurvive(level, pos)) {
            return Outcome.OCCUPIED; // Nothing to hold it up (wall skulls, ladders away from walls).
        }
        // Permission is asked only after the cheaper world checks have passed.
        if (!MachineSettings.mayEdit(player, level, pos)) {
            return Outcome.REFUSED;
        }
        final ItemStack cost = Template.cost(state);
        // The full count is checked before anything changes, so take() below never comes up short.
        if (!creative && count(player.getInventory(), cost) < cost.getCount()) {
            return Outcome.MISSING;
        }
        // Ask the event before spending anything, so another mod's "no" costs nothing.
        final var before = BlockSnapshot.create(level.dimension(), level, pos);
        if (!level.setBlock(pos, state, Block.UPDATE_ALL)) {
            return Outcome.REFUSED;
        }
        // The event fires after the block is set and carries the snapshot of what was there. On a
        // cancel that snapshot is restored, and since take() has not run yet, the inventory is
        // untouched.
        if (EventHooks.onBlockPlace(player, before, Direction.UP)) {
            before.restore();
            return Outcome.REFUSED;
        }
        if (!creative) {
            take(player.getInventory(), cost);
        }
        // setBlock doesn't call setPlacedBy, so run it as a player placement would.
        state.getBlock().setPlacedBy(level, pos, state, player, cost.copyWithCount(1));
        // With a null player, the sound plays for everyone nearby, including the builder.
        level.playSound(null, pos, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 0.5f, 0.9f);
        return Outcome.PLACED;
    }

    /** Whether a stack can pay for the cost: the same item, with no extra components. */
    private static boolean usable(final ItemStack stack, final ItemStack cost) {
        // Stacks carrying components are left alone, so a build never eats a customised item.
        return !stack.isEmpty() && stack.is(cost.getItem()) && stack.isComponentsPatchEmpty();
    }

    /** The part of an inventory builds may touch: the main 36 slots, never armour or offhand. */
    private static int slots(final Inventory inventory) {
        // Slots 0 to 35 hold the hotbar and main inventory. The min guards an inventory reporting
        // fewer slots.
        return Math.min(Inventory.INVENTORY_SIZE, inventory.getContainerSize());
    }

    /**
     * Sums only plain stacks of the cost item from the main slots; these are the same stacks
     * take() draws from.
     */
    static int count(final Inventory inventory, final ItemStack cost) {
        int n = 0;
        for (int i = 0; i < slots(inventory); i++) {
            if (usable(inventory.getItem(i), cost)) {
                n += inventory.getItem(i).getCount();
            }
        }
        return n;
    }

    private static void take(final Inventory inventory, final ItemStack cost) {
        int left = cost.getCount();
        // Slots are taken in index order, so the hotbar (0 to 8) is emptied before the rest.
        for (int i = 0; i < slots(inventory) && left > 0; i++) {
            final ItemStack stack = inventory.getItem(i);
            if (usable(stack, cost)) {
                final int used = Math.min(left, stack.getCount());
                stack.shrink(used);
                left -= used;
            }
        }
        // The count is checked before this runs.
        inventory.setChanged();
    }

    // ---- Settings copy-paste --------------------------------------------------------------------

    /** Settings mode, sneak-click: copy the clicked machine's settings into the manipulator. */
    public static InteractionResult copySettings(final ServerPlayer player, final ItemStack stack, final BlockPos pos) {
        if (player.level().getBlockEntity(pos) instanceof MachineBlockEntity machine) {
            MachineSettings.copy(stack, machine, player.level().getBlockState(pos), player.level());
            // Copying settings drops any pending corner.
            MatterManipulatorItem.setCorner(stack, null);
            RemoteAccess.tell(player, Component.translatable("message.belvatix.settings_copied",
                    player.level().getBlockState(pos).getBlock().getName()));
            return InteractionResult.SUCCESS;
        }
        // Not a machine: nothing to copy.
        return InteractionResult.PASS;
    }

    /** Settings mode: first press marks a corner, the second pastes the saved settings into every machine
     *  of that kind inside the rectangle. */
    public static InteractionResult markSettings(final ServerPlayer player, final ItemStack stack, final BlockPos pos) {
        // Without saved settings there is nothing to paste, so no corner is marked either.
        final Block kind = MachineSettings.sourceBlock(stack);
        if (kind == null) {
            RemoteAccess.tell(player, Component.translatable("message.belvatix.matter_no_settings")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        final BlockPos first = MatterManipulatorItem.corner(stack);
        if (first == null) {
            MatterManipulatorItem.setCorner(stack, pos, player.level());
            RemoteAccess.tell(player, Component.translatable(
                    "message.belvatix.matter_corner",
                    pos.getX(), pos.getY(), pos.getZ()));
            return InteractionResult.SUCCESS;
        }
        if (otherDimension(player, stack)) {
            return InteractionResult.FAIL;
        }
        MatterManipulatorItem.setCorner(stack, null);
        if (!fits(player, first, pos)) {
            return InteractionResult.FAIL;
        }
        final int[] done = pasteSettings(player, stack, kind, first, pos);
        RemoteAccess.tell(player, Component.translatable(
                "message.belvatix.matter_settings_pasted", done[0], kind.getName(), done[1]));
        return InteractionResult.SUCCESS;
    }

    /**
     * Pastes the saved machine settings into every {@code kind} machine within the box (refusing ones the
     * player may not use), drawing the energy from {@code stack} when it is a manipulator; stops once the
     * tool runs dry.
     *
     * @return {@code [applied, refused]}
     */
    public static int[] pasteSettings(final ServerPlayer player, final ItemStack stack, final Block kind,
                                      final BlockPos a, final BlockPos b) {
        final var level = player.level();
        final boolean creative = player.getAbilities().instabuild;
        final int eu = MatterSettings.EU_PER_BLOCK.get();
        int set = 0;
        int refused = 0;
        // betweenClosed reuses one mutable position; pos must not be kept beyond this iteration.
        for (final BlockPos pos : BlockPos.betweenClosed(BlockPos.min(a, b), BlockPos.max(a, b))) {
            if (level.isLoaded(pos) && level.getBlockState(pos).is(kind)
                    && level.getBlockEntity(pos) instanceof MachineBlockEntity machine) {
                // A machine the player may not use is counted and skipped before any energy is
                // charged.
                if (!RemoteAccess.mayUse(player, level, pos)) {
                    refused++;
                    continue;
                }
                // Energy comes off per machine as it goes, unlike a build, which batches it
                // through flush().
                if (!creative && stack.getItem() instanceof MatterManipulatorItem item) {
                    if (item.energy(stack) < eu) {
                        break; // Run dry; the rest stay unsettled.
                    }
                    item.setEnergy(stack, item.energy(stack) - eu);
                }
                if (MachineSettings.paste(stack, machine, level.getBlockState(pos), level)) {
                    set++;
                }
            }
        }
        return new int[]{set, refused};
    }

    private MatterManipulator() {
    }
}
