/*
 * Runs a four-slot drying rack. Items hang one at a time, gain progress on each server tick, and
 * are replaced in place by their result once progress reaches the recipe's tick count. A shared
 * recipe table, filled on first use, decides what may hang and also marks what is finished, since
 * an item without an entry counts as dry. Every inventory change goes through changed(), which
 * saves, flips the block's LOADED property when the rack turns empty or non-empty, and otherwise
 * resyncs clients. Items and per-slot progress are saved and sent to clients, and breaking the
 * block drops everything hung.
 */
package com.belvatix.qol;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.item.CeramicMoldItem;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Four hanging slots. Listed items dry to their finished form: one tick of
 * progress per tick, {@link #SUN_FACTOR} in daylight under open sky
 * ({@link #SUN_FACTOR_CLAY} for clay work). Rain at the rack pauses
 * drying, and the block's LOADED state tracks whether anything hangs.
 */
public class DryingRackBlockEntity extends BlockEntity implements InfoProvider {
    public static final int SLOTS = 4;
    public static final int SUN_FACTOR = 2;
    /** Clay dries at 3x in sunshine. */
    public static final int SUN_FACTOR_CLAY = 3;

    /** {@code clay} marks clay work, which dries at {@link #SUN_FACTOR_CLAY} in sunshine. */
    public record Drying(Supplier<Item> result, int ticks, boolean clay) {}

    /** Built on first use. */
    private static @Nullable Map<Item, Drying> recipes;

    /** Hang-able input → drying result and required ticks. Lazily built. */
    public static Map<Item, Drying> recipes() {
        // The first call fills the map and later calls return the same instance. Results stay as
        // suppliers in Drying and are resolved only when an item finishes.
        if (recipes == null) {
            Map<Item, Drying> map = new LinkedHashMap<>();
            map.put(Items.RABBIT_HIDE, new Drying(() -> Items.LEATHER, 1200, false));
            map.put(Items.ROTTEN_FLESH, new Drying(() -> Items.LEATHER, 2400, false));
            map.put(Items.KELP, new Drying(() -> Items.DRIED_KELP, 600, false));
            map.put(QolBlocks.COFFEE_CHERRIES.get(), new Drying(() -> QolBlocks.COFFEE_BEANS.get(), 1200, false));
            map.put(QolBlocks.FLAX.get(), new Drying(() -> QolBlocks.LINEN_FIBRE.get(), 1200, false));
            // unfired clay work
            map.put(ModItems.UNFIRED_COKE_OVEN_BRICK.get(), new Drying(() -> ModItems.COKE_OVEN_BRICK.get(), 4800, true));
            map.put(PowerRegistry.UNFIRED_JUG.get(), new Drying(() -> PowerRegistry.CERAMIC_JUG.get(), 4800, true));
            // Adds one clay entry per mould shape, pairing each unfired mould with the ceramic
            // mould of the same shape.
            for (CeramicMoldItem.Shape shape : CeramicMoldItem.Shape.values()) {
                map.put(MachineMultiblocks.UNFIRED_MOLDS.get(shape).get(),
                        new Drying(() -> MachineMultiblocks.CERAMIC_MOLDS.get(shape).get(), 4800, true));
            }
            recipes = map;
        }
        return recipes;
    }

    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
    /**
     * Per-slot progress in ticks, reset to zero whenever its slot is filled, emptied or finishes.
     */
    private final int[] progress = new int[SLOTS];

    public DryingRackBlockEntity(BlockPos pos, BlockState state) {
        super(QolBlocks.DRYING_RACK_ENTITY.get(), pos, state);
    }

    public ItemStack item(int slot) {
        return items.get(slot);
    }

    /** Hangs a stack (single item) on the first free slot; drying-recipe items only. */
    public boolean hang(ItemStack stack) {
        // Returns false for a non-recipe item or a full rack. On success a single copy is hung,
        // and the passed stack's count is not changed here, so the caller has to shrink it.
        if (!recipes().containsKey(stack.getItem())) return false;
        for (int i = 0; i < SLOTS; i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copyWithCount(1));
                progress[i] = 0;
                changed();
                return true;
            }
        }
        return false;
    }

    /** Takes off the first finished item, else the first item still drying. */
    public ItemStack takeOne() {
        int pick = -1;
        for (int i = 0; i < SLOTS; i++) {
            if (!items.get(i).isEmpty()) {
                // The first non-empty slot is the fallback, and a slot whose item has no recipe
                // replaces it and ends the search. Example: kelp in slot 0 and dried kelp in slot
                // 2 gives pick 0, then pick 2, then the loop stops.
                if (pick < 0 || !recipes().containsKey(items.get(i).getItem())) pick = i; // prefer finished work
                if (!recipes().containsKey(items.get(i).getItem())) break;
            }
        }
        if (pick < 0) return ItemStack.EMPTY;
        ItemStack out = items.get(pick);
        items.set(pick, ItemStack.EMPTY);
        progress[pick] = 0;
        changed();
        return out;
    }

    /** Daylight with open sky above: speeds up drying. */
    public boolean sunny(ServerLevel level) {
        return level.isBrightOutside() && level.canSeeSky(worldPosition.above());
    }

    public void serverTick(ServerLevel level) {
        // Checked at the block above the rack; while it rains there, no slot gains progress or
        // finishes.
        if (level.isRainingAt(worldPosition.above())) return; // rain pauses drying
        boolean sun = sunny(level);
        boolean drying = false;
        for (int i = 0; i < SLOTS; i++) {
            Drying recipe = recipes().get(items.get(i).getItem());
            if (recipe == null) continue;
            drying = true;
            // Shade adds 1 per tick, sun adds 2, and sun on clay adds 3. Kelp (600) dries in 600
            // ticks in shade or 300 in sun, and a clay brick (4800) takes 1600 in sun.
            progress[i] += sun ? (recipe.clay() ? SUN_FACTOR_CLAY : SUN_FACTOR) : 1;
            if (progress[i] >= recipe.ticks()) {
                // The result takes the input's slot and is skipped on later ticks as long as it
                // has no recipe entry of its own.
                items.set(i, new ItemStack(recipe.result().get()));
                progress[i] = 0;
                changed();
            }
        }
        // periodic save flush while things dry
        if (drying && level.getGameTime() % 20 == 0) setChanged();
    }

    /** Inventory changed: persist, update the loaded-ness, resync the client. */
    private void changed() {
        setChanged();
        if (level == null || level.isClientSide()) return;
        boolean loaded = items.stream().anyMatch(stack -> !stack.isEmpty());
        BlockState state = getBlockState();
        if (state.getValue(DryingRackBlock.LOADED) != loaded) {
            // A LOADED flip goes through setBlock with UPDATE_ALL; otherwise only a client update
            // is sent, carrying the new inventory via getUpdatePacket.
            level.setBlock(worldPosition, state.setValue(DryingRackBlock.LOADED, loaded), Block.UPDATE_ALL);
        } else {
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /** Block break: everything hung on the rack tumbles out. */
    public void dropAll() {
        if (level != null) for (ItemStack stack : items) if (!stack.isEmpty()) {
            Block.popResource(level, worldPosition, stack);
        }
        // Clearing after dropping means a second call drops nothing; the list keeps its four
        // slots, now all empty.
        items.clear();
    }

    // --- InfoProvider ---

    @Override
    public void addInfo(List<Component> lines) {
        int hung = 0;
        for (int i = 0; i < SLOTS; i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            hung++;
            Drying recipe = recipes().get(stack.getItem());
            lines.add(recipe == null
                    ? Component.translatable("message.belvatix.rack_dry", stack.getHoverName())
                    : Component.translatable("message.belvatix.rack_drying",
                            stack.getHoverName(), progress[i] * 100 / recipe.ticks()));
        }
        if (hung == 0) lines.add(Component.translatable("message.belvatix.rack_empty"));
    }

    // --- NBT + removal ---

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        dropAll();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Cleared first so slots missing from the saved data come back empty instead of keeping
        // old stacks.
        items.clear();
        ContainerHelper.loadAllItems(input, items);
        int[] saved = input.getIntArray("progress").orElse(new int[SLOTS]);
        // A missing array gives all zeros, a shorter one leaves the remaining slots at 0, and
        // extra entries are ignored.
        for (int i = 0; i < SLOTS; i++) progress[i] = i < saved.length ? saved[i] : 0;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putIntArray("progress", progress.clone());
    }

    // --- sync ---

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the custom data, meaning items and progress, to clients without the entity's id
        // and position metadata.
        return saveCustomOnly(registries);
    }
}
