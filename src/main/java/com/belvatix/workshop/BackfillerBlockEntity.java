package com.belvatix.workshop;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.TieredMachineBlockEntity;
import com.belvatix.energy.VoltageTier;

import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * The backfiller: fills the empty space below it with blocks from its
 * inventory, one block at a time, in the columns within the configured radius
 * around it. Runs on electricity.
 *
 * Anything in the {@code belvatix:backfill} item tag goes in, as does anything
 * on the config's extra list.
 *
 * While the owner is online, every block it places is checked against the
 * owner's permissions.
 */
public class BackfillerBlockEntity extends TieredMachineBlockEntity {

    public static final int SLOTS = 9;
    /** Ticks between pours. */
    public static final int INTERVAL = 5;
    /** How long a finished machine sits before looking again. */
    public static final int RESCAN = 100;

    /** Energy spent per placed block. */
    public static final int EU_PER_BLOCK = 64;

    /** The items accepted as fill; the config's extra list adds more. */
    public static final TagKey<Item> FILL = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("belvatix", "backfill"));

    /**
     * Slot indices 0 to 8, used for every face and for the order fillSlot searches.
     */
    private static final int[] ALL = IntStream.range(0, SLOTS).toArray();

    private @Nullable UUID owner;
    /** The next column to look at in the current sweep. */
    private int cursor;
    private int placed;
    /**
     * Set when a whole sweep places nothing; cleared by the next placement.
     */
    private boolean finished;
    /**
     * Not saved: after a load it starts at zero, so the first tick works straight away.
     */
    private int cooldown;

    public BackfillerBlockEntity(BlockPos pos, BlockState state) {
        super(WorkshopBlocks.BACKFILLER_ENTITY.get(), pos, state, SLOTS, VoltageTier.MV);
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        setChanged();
    }

    public boolean finished() { return finished; }
    public int placed() { return placed; }

    /** Fills the energy buffer to capacity. */
    public void fillEnergy() { energy = capacity(); }

    // -- the repertoire ---------------------------------------------------------

    /** Whether an item may be poured. A block item, or the machine cannot place it. */
    public static boolean isFill(ItemStack stack) {
        // Only block items count, because pour casts the stack's item to BlockItem.
        if (!(stack.getItem() instanceof BlockItem)) return false;
        if (stack.is(FILL)) return true;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return WorkshopSettings.BACKFILLER_EXTRA_BLOCKS.get().contains(id);
    }

    /** Whether a space can be filled: air or a replaceable block, with no block
     * entity in it. */
    public static boolean fillable(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Spaces holding a block entity are skipped, so containers and machines are never
        // overwritten.
        return (state.isAir() || state.canBeReplaced()) && level.getBlockEntity(pos) == null;
    }

    // -- the work ---------------------------------------------------------------

    private @Nullable ServerPlayer ownerOnline(ServerLevel level) {
        // Null when no owner is set or the owner is not on this server.
        return owner == null ? null : level.getServer().getPlayerList().getPlayer(owner);
    }

    /** Places at most one block every {@link #INTERVAL} ticks. */
    @Override
    public void serverTick(ServerLevel level) {
        if (explodeIfOvervolted(level)) return;
        // Decrementing first means work happens every INTERVAL ticks, or RESCAN ticks after a
        // fruitless sweep.
        if (--cooldown > 0) return;
        cooldown = INTERVAL;

        int slot = fillSlot();
        // With no fill or too little energy it idles and checks again after INTERVAL.
        if (slot < 0 || energy < EU_PER_BLOCK) { setLit(false); return; }

        // With the owner offline, only the column directly below is filled.
        ServerPlayer player = ownerOnline(level);
        // Radius 0 gives a single column. Example: radius 2 gives side 5 and 25 columns.
        int radius = player == null ? 0 : WorkshopSettings.BACKFILLER_RADIUS.get();
        int side = radius * 2 + 1;
        int columns = side * side;

        // At most one full sweep per work tick, resuming where the last one stopped and returning
        // after the first placement.
        for (int tried = 0; tried < columns; tried++) {
            // The modulo keeps the cursor in range when the area shrinks, e.g. when the owner logs
            // off. Example: column 7 with side 5 and radius 2 offsets x by 0 and z by -1.
            int column = cursor % columns;
            cursor = (cursor + 1) % columns;
            BlockPos spot = bottom(level, worldPosition.offset(column % side - radius, 0, column / side - radius));
            if (spot == null) continue;
            if (pour(level, spot, slot, player)) {
                finished = false;
                setLit(true);
                return;
            }
        }
        // setChanged only on the switch into finished, not on every idle rescan.
        boolean wasFinished = finished;
        finished = true;
        // Nothing left to do: wait longer before scanning again.
        cooldown = RESCAN;
        setLit(false);
        if (!wasFinished) setChanged();
    }

    /**
     * The lowest fillable block of the open run below a column's top, or null if
     * there is none. Filling from the bottom up lays every block on one that is
     * already there.
     */
    private @Nullable BlockPos bottom(ServerLevel level, BlockPos top) {
        // Walks down from the block below the machine's level and stops at the first space that
        // cannot be filled. Example: air, air, stone gives the second air.
        BlockPos found = null;
        int depth = WorkshopSettings.BACKFILLER_DEPTH.get();
        for (int down = 1; down <= depth; down++) {
            BlockPos pos = top.below(down);
            // Stop at the bottom of the world, unloaded chunks and bedrock.
            if (pos.getY() < level.getMinY() || !level.isLoaded(pos)
                    || level.getBlockState(pos).is(Blocks.BEDROCK)) break;
            if (!fillable(level, pos)) break;
            found = pos;
        }
        return found;
    }

    /** Pours one block; false when the placement is refused. */
    private boolean pour(ServerLevel level, BlockPos pos, int slot, @Nullable ServerPlayer player) {
        // fillSlot picked this slot through isFill, so the stack holds a BlockItem.
        ItemStack stack = items.get(slot);
        BlockState fill = ((BlockItem) stack.getItem()).getBlock().defaultBlockState();

        // Check the owner's permission before anything changes, and let the
        // placement event veto it afterwards.
        if (player != null && !level.mayInteract(player, pos)) return false;

        // The snapshot is taken before setBlock so a vetoed placement can be put back.
        BlockSnapshot before = BlockSnapshot.create(level.dimension(), level, pos);
        if (!level.setBlock(pos, fill, Block.UPDATE_ALL)) return false;
        // The place event fires only with the owner online; a true result means it was cancelled.
        if (player != null && EventHooks.onBlockPlace(
                player, before, Direction.UP)) {
            before.restore();
            return false;
        }

        // Item, energy and count are spent only once the placement stands.
        stack.shrink(1);
        useEnergy(EU_PER_BLOCK);
        placed++;
        level.playSound(null, pos, fill.getSoundType().getPlaceSound(),
                SoundSource.BLOCKS, 0.6F, 0.9F);
        setChanged();
        return true;
    }

    private int fillSlot() {
        for (int slot : ALL) if (!items.get(slot).isEmpty() && isFill(items.get(slot))) return slot;
        return -1;
    }

    @Override protected @Nullable SoundEvent workingSound() { return SoundEvents.STONE_PLACE; }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy, capacity()));
        int fill = 0;
        // Counts every item in all slots.
        for (ItemStack stack : items) fill += stack.getCount();
        lines.add(Component.translatable(finished
                ? "message.belvatix.backfiller_finished"
                : "message.belvatix.backfiller_status", placed, fill));
    }

    // -- menu -------------------------------------------------------------------

    @Override public int[] getSlotsForFace(Direction side) { return ALL; }
    /**
     * Only fill is accepted, and nothing can be pulled out through any face.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return isFill(stack); }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction dir) { return canPlaceItem(slot, stack); }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) { return false; }

    @Override protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
    @Override protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return null; }

    // -- persistence ------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // An absent owner loads as null, which limits the machine to the column below.
        this.owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
        this.cursor = input.getIntOr("cursor", 0);
        this.placed = input.getIntOr("placed", 0);
        this.finished = input.getBooleanOr("finished", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (owner != null) output.store("owner", UUIDUtil.CODEC, owner);
        output.putInt("cursor", cursor);
        output.putInt("placed", placed);
        output.putBoolean("finished", finished);
    }
}
