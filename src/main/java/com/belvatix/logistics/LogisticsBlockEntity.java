package com.belvatix.logistics;

import com.belvatix.block.ItemPipeBlock;
import com.belvatix.block.ItemRoutes;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.conduit.Conduits;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * Holds kind.buffer item slots plus a separate ghost filter container, and the modes word decides
 * how the filters are read. Only the front face gives items up.
 */
public class LogisticsBlockEntity extends MachineBlockEntity implements LogisticsHost {

    private final LogisticsKind kind;
    private final SimpleContainer filters;
    private final int[] allSlots;
    /** Bit 0 - tag filtering, bit 1 - inverted (exclude rather than include). */
    private int modes;
    /** Caches the filter-to-tags work so {@link #matches} doesn't re-resolve a holder per item. */
    private @Nullable List<List<TagKey<Item>>> filterTags;
    /** The {@link #tagGeneration} the cache was built against. */
    private int filterTagsGeneration;

    public LogisticsBlockEntity(BlockPos pos, BlockState state) {
        // The block must be a LogisticsBlock, because its kind sizes the buffer before the fields
        // below are set.
        super(PowerRegistry.LOGISTICS_ENTITY.get(), pos, state,
                ((LogisticsBlock) state.getBlock()).kind.buffer);
        this.kind = ((LogisticsBlock) state.getBlock()).kind;
        this.allSlots = IntStream.range(0, kind.buffer).toArray();
        this.filters = new SimpleContainer(kind.filters) {
            @Override
            public void setChanged() {
                // Any filter edit drops the tag cache and marks this block entity dirty, so the
                // new filters get saved.
                super.setChanged();
                filterTags = null;
                LogisticsBlockEntity.this.setChanged();
            }
        };
    }

    @Override
    public LogisticsKind kind() { return kind; }

    @Override
    public Container filters() { return filters; }

    /** Classify by tag rather than by exact item. */
    public boolean tagMode() { return (modes & 1) != 0; }

    /** Let through what the filters don't match, rather than what they do. */
    public boolean inverted() { return (modes & 2) != 0; }

    /** Server-side toggles, from the menu's buttons (see {@code LogisticsMenu.clickMenuButton}). */
    public void toggle(int mode) {
        // Modes the tier does not support are ignored, so an unsupported bit is never set. The
        // mode is a single bit, 1 or 2, flipped in place.
        if (mode == 2 && !kind.invertible()) return;
        if (mode == 1 && !kind.tagMode()) return;
        modes ^= mode;
        filterTags = null;
        setChanged();
    }

    /** The mode word, synced to the menu. */
    ContainerData modeData() {
        return new ContainerData() {
            @Override public int get(int i) { return modes; }
            // A synced write can change tag mode, so the cache goes too.
            @Override public void set(int i, int v) { modes = v; filterTags = null; }
            @Override public int getCount() { return 1; }
        };
    }

    /**
     * @param stack the filter to set in {@code slot} ({@link ItemStack#EMPTY} to clear)
     */
    public void setFilter(int slot, ItemStack stack) {
        filters.setItem(slot, stack);
    }

    /** The face that points out of the block. */
    private Direction front() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    /**
     * Does the stack pass the filter in {@code slot}? Exact item by default. Tag mode accepts
     * anything sharing one of the filter's common ({@code c}) tags; a filter with no common tag
     * then matches nothing.
     */
    public boolean matches(int slot, ItemStack stack) {
        ItemStack filter = filters.getItem(slot);
        if (filter.isEmpty() || stack.isEmpty()) return false;
        // Compares item type only; components are ignored in exact mode.
        if (!tagMode()) return ItemStack.isSameItem(filter, stack);
        for (TagKey<Item> tag : commonTags().get(slot)) {
            if (stack.is(tag)) return true;
        }
        return false;
    }

    /**
     * For each filter slot, the filter item's "c" tags, indexed like the slots. The list is
     * rebuilt when cleared or when tagGeneration has moved since the last build.
     */
    private List<List<TagKey<Item>>> commonTags() {
        var tags = filterTags;
        // The volatile is read once so the check and the stored generation agree. A bump during
        // the rebuild just forces another rebuild on the next call.
        int generation = tagGeneration;
        if (tags == null || filterTagsGeneration != generation) {
            tags = new ArrayList<>(kind.filters);
            for (int i = 0; i < kind.filters; i++) {
                ItemStack f = filters.getItem(i);
                // Empty filters still get an entry so list index equals slot index.
                tags.add(f.isEmpty() ? List.of()
                        : f.getItem().builtInRegistryHolder().tags()
                                .filter(t -> t.location().getNamespace().equals("c"))
                                .toList());
            }
            filterTags = tags;
            filterTagsGeneration = generation;
        }
        return tags;
    }

    /**
     * Bumped by {@link #tagsReloaded()} so every block entity drops its filter-tag cache when tag
     * data changes - {@link #filterTags} otherwise only drops when the filters are edited.
     */
    private static volatile int tagGeneration;

    public static void tagsReloaded() { tagGeneration++; }

    /** True when every filter slot is empty. */
    private boolean noFilters() {
        for (int i = 0; i < kind.filters; i++) {
            if (!filters.getItem(i).isEmpty()) return false;
        }
        return true;
    }

    /** Does {@code stack} match any configured filter, ignoring {@link #inverted}? */
    public boolean matchesAny(ItemStack stack) {
        for (int i = 0; i < kind.filters; i++) {
            if (matches(i, stack)) return true;
        }
        return false;
    }

    /** A type filter only accepts what passes its filters (or fails them, inverted); the rest accept anything. */
    private boolean admits(ItemStack stack) {
        // Match XOR inverted: a matching stack passes normally and is refused when inverted. Other
        // kinds admit everything.
        return kind != LogisticsKind.TYPE_FILTER || matchesAny(stack) != inverted();
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Acts only on ticks that are a multiple of interval, e.g. every tenth game tick for an
        // interval of 10.
        if (level.getGameTime() % kind.interval != 0 || paused()) return;
        boolean moved = switch (kind) {
            // No filter check on the way out, because admits already filtered what came in.
            case TYPE_FILTER, SUPER_BUFFER -> pushOut(level, front(), stack -> true) > 0;
            case SORTER -> sort(level);
            case REGULATOR -> regulate(level);
            // Non-short-circuit |, so the push still runs when the retrieve moved something.
            case RETRIEVER -> retrieve(level) | pushOut(level, front(), stack -> true) > 0;
        };
        setLit(moved);
    }

    // ---- Moving items ----

    /** Move up to {@link LogisticsKind#perMove} matching items out through {@code side}. */
    private int pushOut(ServerLevel level, Direction side, Predicate<ItemStack> which) {
        @Nullable ResourceHandler<ItemResource> target = level.getCapability(Capabilities.Item.BLOCK,
                worldPosition.relative(side), side.getOpposite());
        if (target == null) return 0;
        int sent = 0;
        // perMove is one budget shared across all slots in a single move.
        for (int i = 0; i < kind.buffer && sent < kind.perMove; i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && which.test(s)) sent += give(target, i, kind.perMove - sent);
        }
        return sent;
    }

    /** Offer slot {@code i} to {@code target}, whatever it refuses stays in the slot. */
    private int give(ResourceHandler<ItemResource> target, int i, int max) {
        ItemStack slot = items.get(i);
        // Capped by both the slot's count and the remaining budget; an empty slot gives 0.
        int want = Math.min(max, slot.getCount());
        if (want <= 0) return 0;
        int accepted;
        // The slot shrinks only by what the target reported accepting in the committed
        // transaction.
        try (Transaction tx = Transaction.openRoot()) {
            accepted = target.insert(ItemResource.of(slot), want, tx);
            tx.commit();
        }
        if (accepted > 0) {
            slot.shrink(accepted);
            setChanged();
        }
        return accepted;
    }

    /** Send each item out the face matching its filter slot's index; unmatched items go out the front. */
    private boolean sort(ServerLevel level) {
        int sent = 0;
        // Filter slot f maps to faces[f] in DOWN, UP, NORTH, SOUTH, WEST, EAST order, so the
        // sorter's six filters cover one face each. The first matching filter wins.
        Direction[] faces = Direction.values();
        for (int i = 0; i < kind.buffer && sent < kind.perMove; i++) {
            ItemStack s = items.get(i);
            if (s.isEmpty()) continue;
            Direction dir = front();
            for (int f = 0; f < kind.filters; f++) {
                if (matches(f, s)) { dir = faces[f]; break; }
            }
            @Nullable ResourceHandler<ItemResource> target = level.getCapability(Capabilities.Item.BLOCK,
                    worldPosition.relative(dir), dir.getOpposite());
            // With no inventory on that face the item stays put, and later slots are still tried.
            if (target != null) sent += give(target, i, kind.perMove - sent);
        }
        return sent > 0;
    }

    /**
     * Keep each filter's amount in the target's inventory, topping up - never draining.
     */
    private boolean regulate(ServerLevel level) {
        Direction dir = front();
        @Nullable ResourceHandler<ItemResource> target = level.getCapability(Capabilities.Item.BLOCK,
                worldPosition.relative(dir), dir.getOpposite());
        if (target == null) return false;
        int sent = 0;
        for (int f = 0; f < kind.filters && sent < kind.perMove; f++) {
            ItemStack filter = filters.getItem(f);
            if (filter.isEmpty()) continue;
            // Example: filter count 64 and the target holds 40, so need is 24. When the target
            // already holds enough, need is zero or less and nothing moves; items are never taken
            // back.
            int need = filter.getCount() - count(target, f);
            for (int i = 0; i < kind.buffer && need > 0 && sent < kind.perMove; i++) {
                if (!matches(f, items.get(i))) continue;
                int moved = give(target, i, Math.min(need, kind.perMove - sent));
                need -= moved;
                sent += moved;
            }
        }
        return sent > 0;
    }

    /** How many items the target already holds that match the filter - the "setpoint". */
    private int count(ResourceHandler<ItemResource> target, int filter) {
        long held = 0;
        for (int slot = 0; slot < target.size(); slot++) {
            ItemResource r = target.getResource(slot);
            // toStack(1) only tests the type, and the real amount comes from the handler. The
            // total is summed as a long and clamped so a huge inventory cannot overflow int.
            if (!r.isEmpty() && matches(filter, r.toStack(1))) held += target.getAmountAsLong(slot);
        }
        return (int) Math.min(Integer.MAX_VALUE, held);
    }

    /** Pull matching items in from behind, capped at {@code perMove} per move. */
    private boolean retrieve(ServerLevel level) {
        // With no filters nothing can match, and a full buffer skips the world lookup.
        if (noFilters() || !hasRoom()) return false;
        Direction side = front().getOpposite();
        BlockPos behind = worldPosition.relative(side);
        // A pipe behind is read as a whole network; anything else is one neighbour.
        List<ResourceHandler<ItemResource>> sources = new ArrayList<>();
        if (Conduits.inGroup(level, behind, ItemPipeBlock.class) instanceof ItemPipeBlock) {
            List<ResourceHandler<ItemResource>> route = ItemRoutes.inventories(level, behind, side.getOpposite(),
                    worldPosition);
            if (route != null) sources.addAll(route);
        } else {
            @Nullable ResourceHandler<ItemResource> handler = level.getCapability(Capabilities.Item.BLOCK,
                    behind, side.getOpposite());
            if (handler != null) sources.add(handler);
        }
        int moved = 0;
        for (var source : sources) {
            if (moved >= kind.perMove) break;
            for (int slot = 0; slot < source.size() && moved < kind.perMove; slot++) {
                ItemResource resource = source.getResource(slot);
                // Uses matchesAny, so inversion plays no part here.
                if (resource.isEmpty() || !matchesAny(resource.toStack(1))) continue;
                // Take only what fits in the buffer.
                int space = room(resource);
                if (space <= 0) continue;
                int got;
                try (Transaction tx = Transaction.openRoot()) {
                    // Capped by room and the remaining budget so store should take it all.
                    // Anything left over drops on top of the block rather than vanishing.
                    got = source.extract(slot, resource, Math.min(space, kind.perMove - moved), tx);
                    tx.commit();
                }
                if (got <= 0) continue;
                ItemStack yours = store(resource.toStack(got));
                if (!yours.isEmpty()) {
                    Containers.dropItemStack(level, worldPosition.getX() + 0.5,
                            worldPosition.getY() + 1, worldPosition.getZ() + 0.5, yours);
                }
                moved += got;
            }
        }
        return moved > 0;
    }

    private boolean hasRoom() {
        for (int i = 0; i < kind.buffer; i++) {
            ItemStack s = items.get(i);
            // Any partly filled slot counts, even one the incoming item would not stack into; room
            // sizes the real amount.
            if (s.isEmpty() || s.getCount() < s.getMaxStackSize()) return true;
        }
        return false;
    }

    /** Room for exactly {@code stack}'s resource - so an extract can be sized to what will fit. */
    private int room(ItemResource stack) {
        int room = 0;
        for (int i = 0; i < kind.buffer; i++) {
            ItemStack s = items.get(i);
            // An empty slot counts as a full stack of this resource. Example: two empty slots and
            // one slot with 60 of a 64-stack item give 64 + 64 + 4 = 132.
            if (s.isEmpty()) room += stack.getMaxStackSize();
            else if (stack.matches(s)) room += s.getMaxStackSize() - s.getCount();
        }
        return room;
    }

    /** Put {@code s} into the buffer, returning whatever did not fit. */
    private ItemStack store(ItemStack s) {
        for (int i = 0; i < kind.buffer && !s.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (slot.isEmpty()) {
                // An empty slot takes at most one full stack, and merging needs the same item and
                // the same components.
                items.set(i, s.split(Math.min(s.getCount(), s.getMaxStackSize())));
            } else if (ItemStack.isSameItemSameComponents(slot, s)) {
                int space = Math.min(s.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(space);
                s.shrink(space);
            }
        }
        setChanged();
        return s;
    }

    // ---- Sides ----

    @Override
    public int[] getSlotsForFace(Direction side) {
        return allSlots;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // The front only takes items out, so it can't be filled.
        return side != front() && admits(stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side == front();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return admits(stack);
    }

    // ---- State ----

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable("message.belvatix.logistics_" + kind.id(),
                kind.itemsPerSecond()));
        if (kind.tagMode()) {
            lines.add(Component.translatable(tagMode() ? "message.belvatix.logistics_by_tag"
                    : "message.belvatix.logistics_exact"));
        }
        if (inverted()) lines.add(Component.translatable("message.belvatix.logistics_inverted"));
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inv) {
        return new LogisticsMenu(id, inv, this);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key means no modes. The cache is dropped since tag mode may have changed.
        modes = input.getIntOr("modes", 0);
        filterTags = null;
        List<ItemStack> saved = input.read("filters", ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
        for (int i = 0; i < kind.filters; i++) {
            // Missing saved entries clear their slot, and entries past kind.filters are ignored.
            filters.setItem(i, i < saved.size() ? saved.get(i) : ItemStack.EMPTY);
        }
    }

    /**
     * The modes and filters as copyable settings, kept apart from {@link #saveAdditional}'s keys;
     * each filter is stored with a count of at least one.
     */
    @Override
    public void saveSettings(ValueOutput output) {
        super.saveSettings(output);
        output.putInt("logistics_modes", modes);
        List<ItemStack> saved = new ArrayList<>();
        for (int i = 0; i < kind.filters; i++) {
            saved.add(filters.getItem(i).copyWithCount(Math.max(1, filters.getItem(i).getCount())));
        }
        output.store("logistics_filters", ItemStack.OPTIONAL_CODEC.listOf(), saved);
    }

    @Override
    public void loadSettings(ValueInput input, UnaryOperator<Direction> rotate) {
        super.loadSettings(input, rotate);
        // Unlike loadAdditional, a missing key keeps the current modes, and the filters are
        // replaced only when the list is present.
        modes = input.getIntOr("logistics_modes", modes);
        filterTags = null;
        input.read("logistics_filters", ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(saved -> {
            for (int i = 0; i < kind.filters; i++) {
                filters.setItem(i, i < saved.size() ? saved.get(i) : ItemStack.EMPTY);
            }
        });
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("modes", modes);
        List<ItemStack> saved = new ArrayList<>();
        for (int i = 0; i < kind.filters; i++) saved.add(filters.getItem(i));
        output.store("filters", ItemStack.OPTIONAL_CODEC.listOf(), saved);
    }
}
