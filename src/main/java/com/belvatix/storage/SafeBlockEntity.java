/*
 * Holds a safe's 27-slot inventory and an optional owner record, and answers the access question
 * that SafeBlock asks on use and on break. mayUse combines the config lock switch, the owner's
 * UUID and operator status, and stillValid repeats that check so an open menu closes once access
 * is lost. The owner travels with the block in two forms: as a data component when the block is
 * copied to or from an item, and as an "owner" entry in saved data. Sided access reports no slots,
 * so items move only through the menu.
 */
package com.belvatix.storage;

import com.belvatix.TechyConfig;
import com.belvatix.lib.Operators;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.registry.ModDataComponents.SafeOwner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A safe's 27 stacks, locked to the player who placed it. No face offers a slot, so nothing
 * automated reaches in; the contents and the owner leave with the safe's item when it breaks.
 */
public class SafeBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    public static final int SLOTS = 27;
    /**
     * One shared empty array is returned for every face, so each face query reaches no slot.
     */
    private static final int[] NO_SLOTS = new int[0];

    /**
     * Always SLOTS entries long; setItems and loadAdditional replace the whole list.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
    /**
     * Null means unowned: mayUse then lets anyone in, and claim fills it on placement.
     */
    private @Nullable SafeOwner owner;

    public SafeBlockEntity(BlockPos pos, BlockState state) {
        super(StorageBlocks.SAFE_ENTITY.get(), pos, state);
    }

    public @Nullable SafeOwner owner() {
        return owner;
    }

    /** Claims an unowned safe; a safe placed from a locked item keeps its old owner. */
    public void claim(Player player) {
        if (owner != null) return;
        // The UUID decides access; the profile name is kept only for the refusal message.
        owner = new SafeOwner(player.getUUID(), player.getGameProfile().name());
        setChanged();
    }

    /** Whether this player may open or break the safe. */
    public boolean mayUse(Player player) {
        // Any of three conditions grants access: locks switched off, no owner, or the player's own
        // UUID matching the owner's. Example: with safes locked and owner A, player B falls
        // through to the operator test.
        if (!TechyConfig.safesLocked() || owner == null || owner.id().equals(player.getUUID())) return true;
        // Operator status is checked only for server players, so any other Player that reached
        // this line is refused.
        return player instanceof ServerPlayer server && Operators.isOperator(server);
    }

    @Override
    public int getContainerSize() {
        return SLOTS;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Every slot applies the same Nesting.mayStore rule, whatever the index.
        return Nesting.mayStore(stack);
    }

    @Override
    public boolean stillValid(Player player) {
        // A false result closes an already open menu, so losing access mid-use ends the session.
        return super.stillValid(player) && mayUse(player);
    }

    @Override public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return false; }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        // Without a custom name, the menu title is the block's own name.
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // GENERIC_9x3 with 3 rows gives 9 × 3 = 27 slots, which matches SLOTS. The menu is then
        // wrapped by Nesting.guard together with this container.
        return Nesting.guard(new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, this, 3), this);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Nothing spills: the contents leave with the safe item.
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // Overwrites owner with the item's component, or with null when the component is absent. A
        // safe placed from an item without the component therefore stays unowned until claim runs.
        owner = components.get(ModDataComponents.SAFE_OWNER.get());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // An unowned safe adds no owner component.
        if (owner != null) components.set(ModDataComponents.SAFE_OWNER.get(), owner);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // When the component carries the owner, the duplicate "owner" key is dropped from the
        // saved tag.
        output.discard("owner");
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh empty list comes first, because loadAllItems fills only the slots present in the
        // input; otherwise slots missing from the save would keep their old stacks.
        items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // A missing entry loads as unowned.
        owner = input.read("owner", SafeOwner.CODEC).orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        // An unowned safe writes no "owner" key, which loadAdditional reads back as null.
        if (owner != null) output.store("owner", SafeOwner.CODEC, owner);
    }
}
