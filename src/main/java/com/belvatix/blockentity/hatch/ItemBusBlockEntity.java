package com.belvatix.blockentity.hatch;

import com.belvatix.block.HatchBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.multiblock.StructureClaims;
import com.belvatix.registry.ModBlockEntities;

import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * An item input or output bus: a set of item slots on a multiblock.
 */
public class ItemBusBlockEntity extends MachineBlockEntity {

    /**
     * This is the size served by the default menu type in createMenu.
     */
    public static final int SLOTS = 4;

    private final boolean output;
    private final int[] all;

    public ItemBusBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.ITEM_BUS.get(), pos, state);
    }

    /** For subclasses with their own block entity type. */
    protected ItemBusBlockEntity(
            net.minecraft.world.level.block.entity.BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // The tier sets the inventory size in super. The slot index list is then built from the
        // size it produced.
        super(type, pos, state, slots(((HatchBlock) state.getBlock()).tier));
        this.output = ((HatchBlock) state.getBlock()).kind.isOutput();
        this.all = IntStream.range(0, items.size()).toArray();
    }

    /** Slot count per tier: 4 up to LV, 9 at MV, 16 above. */
    public static int slots(com.belvatix.energy.@Nullable VoltageTier tier) {
        // LV or below, and a missing tier, give 4. MV gives 9, and anything above gives 16.
        return tier == null || tier.ordinal() <= com.belvatix.energy.VoltageTier.LV.ordinal() ? 4
                : tier == com.belvatix.energy.VoltageTier.MV ? 9 : 16;
    }

    /** The bus's slots. */
    public List<ItemStack> stacks() {
        return items;
    }

    public boolean isOutput() {
        return output;
    }

    /** Only input buses carry a ghost circuit. */
    @Override
    public boolean supportsGhostCircuit() {
        return !output;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // An output bus pushes its contents to linked depot depositories.
        if (output) depotPush.tick(level, this);
    }

    /** Output buses run no recipes; an input bus claimed by a structure defers to that
     *  structure's controller. */
    @Override
    public boolean runsRecipeType(net.minecraft.world.item.crafting.RecipeType<?> type) {
        // An output bus never runs recipes. An input bus with no level yet does.
        if (output || level == null) return !output;
        BlockPos owner = StructureClaims.owner(level, worldPosition);
        // An input bus runs the recipe when it is unclaimed or claimed by itself. Otherwise the
        // claiming controller decides. The self check keeps the bus from asking itself.
        return owner == null || !(level.getBlockEntity(owner) instanceof MachineBlockEntity controller)
                || controller == this || controller.runsRecipeType(type);
    }

    private final com.belvatix.depot.DepotBusLinks.Pusher depotPush = new com.belvatix.depot.DepotBusLinks.Pusher();

    /** Bumped on every slot change ({@code setChanged} is the one chokepoint), so callers can
     *  notice content edits without re-scanning. */
    private int contentChanges;

    /** One-stack-each mode: a filled slot takes only its own item, and an empty slot only
     *  an item no other slot holds — so the bus keeps one stack of each input. */
    private boolean oneStackEach;
    /** The right-click filter: when set, the bus takes only matching stacks.
     *  null = take anything. */
    private net.minecraft.world.item.@Nullable Item filter;

    @Override
    public void setChanged() {
        super.setChanged();
        // Toggles and settings loads also count, not only slot edits. Callers should compare for
        // inequality, since the int may wrap.
        contentChanges++;
        if (depotPush != null) depotPush.changed();
    }

    public int contentChanges() {
        return contentChanges;
    }

    @Override
    protected int[] outputSlots() {
        // All of an output bus's slots are output; an input bus exposes none.
        return output ? all : new int[0];
    }

    @Override
    protected net.minecraft.core.Direction outputFace() {
        return getBlockState().getValue(com.belvatix.block.MachineBlock.FACING);
    }

    // Every slot is reachable from every side.
    @Override
    public int[] getSlotsForFace(net.minecraft.core.Direction side) {
        return all;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // The GUI can stock inputs but never fill output slots.
        return !output;
    }

    @Override
    public boolean automationAccepts(int slot, ItemStack stack) {
        // Automation uses the same rules as sided insertion, with no side.
        return canPlaceItemThroughFace(slot, stack, null);
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, net.minecraft.core.@Nullable Direction side) {
        // The filter is checked first, then one-stack-each. Either can refuse.
        return !output && (filter == null || stack.is(filter))
                && (!oneStackEach || tidyTakes(slot, stack));
    }

    public boolean oneStackEach() {
        return oneStackEach;
    }

    public boolean toggleOneStackEach() {
        oneStackEach = !oneStackEach;
        setChanged();
        return oneStackEach;
    }

    private boolean tidyTakes(int slot, ItemStack stack) {
        ItemStack there = items.get(slot);
        // A filled slot takes only the same item with the same components.
        if (!there.isEmpty()) return ItemStack.isSameItemSameComponents(there, stack);
        for (int i = 0; i < items.size(); i++) {
            // An empty slot refuses an item another slot already holds, so each item keeps a
            // single stack.
            if (i != slot && ItemStack.isSameItemSameComponents(items.get(i), stack)) return false;
        }
        return true;
    }

    /** This bus's right-click filter (null = takes anything). */
    public net.minecraft.world.item.@Nullable Item filter() {
        return filter;
    }

    /** Whether this bus takes a produced stack: input buses always do, a filtered output bus
     *  only matching stacks. */
    public boolean takesOutput(ItemStack stack) {
        return !output || filter == null || stack.is(filter);
    }

    /** Right-click toggle: clear the filter, or filter to the item of the first non-empty
     *  slot. */
    public net.minecraft.world.item.@Nullable Item toggleFilter() {
        if (filter != null) {
            filter = null;
        } else {
            // On an empty bus the filter stays null, so the toggle leaves it unfiltered.
            filter = items.stream().filter(s -> !s.isEmpty())
                    .findFirst().map(ItemStack::getItem).orElse(null);
        }
        setChanged();
        return filter;
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        this.filter = input.getString("filter")
                .map(net.minecraft.resources.Identifier::tryParse)
                .map(net.minecraft.core.registries.BuiltInRegistries.ITEM::getValue)
                .filter(i -> i != net.minecraft.world.item.Items.AIR)
                .orElse(null);
        this.oneStackEach = input.getBooleanOr("one_stack_each", false);
    }

    /** The portable bus settings: the item filter and one-stack-each mode. */
    @Override
    public void saveSettings(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveSettings(output);
        if (filter != null) {
            output.putString("bus_filter",
                    net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(filter).toString());
        }
        // The mode is always written here, so applying settings also sets it when it is off.
        output.putBoolean("one_stack_each", oneStackEach);
    }

    /** Applies saved bus settings. */
    @Override
    public void loadSettings(net.minecraft.world.level.storage.ValueInput input,
            UnaryOperator<net.minecraft.core.Direction> turn) {
        super.loadSettings(input, turn);
        // Settings without a bus_filter clear any existing filter.
        this.filter = input.getString("bus_filter")
                .map(net.minecraft.resources.Identifier::tryParse)
                .map(net.minecraft.core.registries.BuiltInRegistries.ITEM::getValue)
                .filter(i -> i != net.minecraft.world.item.Items.AIR)
                .orElse(null);
        // Settings without the key keep the current mode.
        this.oneStackEach = input.getBooleanOr("one_stack_each", this.oneStackEach);
        setChanged();
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        if (filter != null) {
            output.putString("filter",
                    net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(filter).toString());
        }
        if (oneStackEach) output.putBoolean("one_stack_each", true);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, net.minecraft.core.Direction side) {
        // Extraction works only on output buses; input buses keep their stock.
        return output;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected net.minecraft.world.inventory.AbstractContainerMenu createMenu(
            int containerId, net.minecraft.world.entity.player.Inventory inventory) {
        // The 4-slot bus uses the default menu type; larger buses get a menu type for their size.
        return items.size() == SLOTS
                ? new com.belvatix.menu.ItemBusMenu(containerId, inventory, this)
                : new com.belvatix.menu.ItemBusMenu(
                        com.belvatix.registry.PowerRegistry.busMenu(items.size()),
                        containerId, inventory, this);
    }
}
