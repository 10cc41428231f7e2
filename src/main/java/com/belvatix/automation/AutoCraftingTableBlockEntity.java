package com.belvatix.automation;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Crafts the recipe set in its template from the items in its buffer, paying energy per craft and
 * putting the result and any leftovers into the two output slots. Runs on MV.
 */
public class AutoCraftingTableBlockEntity extends MachineBlockEntity implements EnergySink {
    /** Number of buffer slots. */
    public static final int BUFFER = 9;
    /**
     * The output slots follow the buffer at item indices 9 and 10.
     */
    public static final int OUTPUTS = 2;

    /**
     * These must be item indices 0..BUFFER-1. craft's taken[] is indexed by position in this
     * array.
     */
    private static final int[] BUFFER_SLOTS = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    private static final int[] OUTPUT_SLOTS = {BUFFER, BUFFER + 1};

    private static final VoltageTier TIER = VoltageTier.MV;

    /** The nine template slots; editing one drops the cached recipe. */
    private final SimpleContainer template = new SimpleContainer(BUFFER) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Clearing the cache makes the next recipe() call look up again and refresh the
            // preview.
            recipeFor = null;
            AutoCraftingTableBlockEntity.this.setChanged();
        }
    };
    /** What the current template produces, shown in the menu's preview slot. */
    private final SimpleContainer preview = new SimpleContainer(1);
    /** The recipe map {@link #recipeFor} was looked up in; a different map means a new lookup. */
    private @Nullable Object recipesIn;
    /**
     * Null means no lookup has been made yet. An empty Optional means a lookup was made and
     * nothing matched.
     */
    private java.util.@Nullable Optional<net.minecraft.world.item.crafting.RecipeHolder<CraftingRecipe>> recipeFor;

    private int energy;
    private boolean pendingExplosion;

    /** Runs a deferred over-voltage explosion, if one is pending. */
    @Override
    protected boolean explodeIfPending(net.minecraft.server.level.ServerLevel level) {
        if (!pendingExplosion) {
            return false;
        }
        pendingExplosion = false;
        com.belvatix.compat.TechyEvents.blowUp(level, worldPosition, 2f);
        return true;
    }

    public AutoCraftingTableBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.AUTO_CRAFTING_TABLE_ENTITY.get(), pos, state, BUFFER + OUTPUTS);
    }

    public Container template() {
        return template;
    }

    public Container preview() {
        return preview;
    }

    public int energy() {
        return energy;
    }

    public int capacity() {
        // Room for eight operations.
        return (int) Math.min(Integer.MAX_VALUE, 8L * Math.max(256, com.belvatix.TechyConfig.energyCost(256)));
    }

    /** Set one template slot to a single copy of the item, or empty it with air. */
    public void setTemplate(int slot, ItemStack item) {
        // SimpleContainer.setItem runs the overridden setChanged, so the cached recipe is dropped
        // too.
        template.setItem(slot, item.copyWithCount(1));
    }

    /** The 3×3 the matching looks at, laid out like the grid it came from. */
    private CraftingInput input() {
        java.util.List<ItemStack> grid = new java.util.ArrayList<>(BUFFER);
        for (int i = 0; i < BUFFER; i++) {
            grid.add(template.getItem(i));
        }
        // Row-major: cell i is row i / 3, column i % 3, which matches the menu's template grid.
        return CraftingInput.of(3, 3, grid);
    }

    /** Cached recipe lookup; redone when the template or the recipe map changes. Also refreshes the preview. */
    private java.util.Optional<net.minecraft.world.item.crafting.RecipeHolder<CraftingRecipe>> recipe(ServerLevel level) {
        // This is a reference comparison. A replaced recipe map forces a new lookup even when the
        // template is unchanged.
        if (recipeFor == null || recipesIn != level.recipeAccess().recipeMap()) {
            recipesIn = level.recipeAccess().recipeMap();
            net.minecraft.world.item.crafting.CraftingInput input = input();
            // An all-empty template skips the lookup entirely.
            recipeFor = input.isEmpty() ? java.util.Optional.empty()
                    : level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level);
            // The preview is assembled from the template itself, so it shows the result's count as
            // well as its item.
            preview.setItem(0, recipeFor.map(holder -> holder.value().assemble(input)).orElse(ItemStack.EMPTY));
        }
        return recipeFor;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // An explosion uses up the whole tick, and no craft is tried.
        if (pendingExplosion) {
            pendingExplosion = false;
            com.belvatix.compat.TechyEvents.blowUp(level, worldPosition, 2f);
            return;
        }
        // Try a craft every ten ticks.
        if (level.getGameTime() % 10 != 0) {
            return;
        }
        setLit(craft(level));
    }

    /** One operation. Returns whether it happened. */
    public boolean craft(ServerLevel level) {
        // Energy is only checked here. It is deducted after the craft has fully succeeded.
        int cost = com.belvatix.TechyConfig.energyCost(256);
        java.util.Optional<net.minecraft.world.item.crafting.RecipeHolder<CraftingRecipe>> found = recipe(level);
        if (found.isEmpty() || energy < cost) {
            return false;
        }
        // Assemble the grid from the buffer, one item per template cell. Counts taken from each
        // buffer slot are tracked so one stack can't serve more cells than it has items.
        int[] taken = new int[BUFFER_SLOTS.length];
        java.util.List<ItemStack> assembly = new java.util.ArrayList<>(BUFFER);
        for (int i = 0; i < BUFFER; i++) {
            ItemStack wanted = template.getItem(i);
            if (wanted.isEmpty()) {
                assembly.add(ItemStack.EMPTY);
                continue;
            }
            int slot = bufferSlotFor(wanted, taken);
            if (slot < 0) {
                // Bail out before anything is changed. The buffer is only shrunk once the outputs
                // are known to fit.
                return false;
            }
            taken[slot]++;
            // A one-item copy of the real buffer stack, so the recipe sees the buffer's components
            // rather than the template's.
            assembly.add(items.get(BUFFER_SLOTS[slot]).copyWithCount(1));
        }
        // The recipe must still match the grid actually assembled from the buffer.
        net.minecraft.world.item.crafting.CraftingInput grid =
                net.minecraft.world.item.crafting.CraftingInput.of(3, 3, assembly);
        // A buffer item whose components differ from the template's can make this fail even though
        // the cached lookup matched.
        if (!found.get().value().matches(grid, level)) {
            return false;
        }
        ItemStack result = found.get().value().assemble(grid);
        NonNullList<ItemStack> remainder = found.get().value().getRemainingItems(grid);

        // Leftovers count against the outputs too — a bucket coming back out of a recipe has to
        // have somewhere to go.
        java.util.List<ItemStack> produced = new java.util.ArrayList<>();
        produced.add(result);
        for (ItemStack left : remainder) {
            if (!left.isEmpty()) {
                produced.add(left);
            }
        }
        // Checked before shrinking, so a full output leaves the buffer, the energy and the outputs
        // untouched.
        if (!fits(produced)) {
            return false;
        }
        for (int i = 0; i < taken.length; i++) {
            items.get(BUFFER_SLOTS[i]).shrink(taken[i]);
        }
        for (ItemStack stack : produced) {
            // put() splits and shrinks the stack it is given, so it gets a copy.
            put(stack.copy());
        }
        energy -= cost;
        setChanged();
        return true;
    }

    /**
     * A buffer slot able to serve one more of {@code wanted}, honouring the counts already taken.
     * An exact component match is preferred; otherwise the first slot with the same item.
     */
    private int bufferSlotFor(ItemStack wanted, int[] taken) {
        int match = -1;
        for (int i = 0; i < BUFFER_SLOTS.length; i++) {
            ItemStack held = items.get(BUFFER_SLOTS[i]);
            // A slot is used up once as many items have been taken from it as it holds. A slot of
            // two planks serves at most two cells.
            if (!held.is(wanted.getItem()) || held.getCount() <= taken[i]) {
                continue;
            }
            // An exact match wins at once. Otherwise the first slot with the same item is kept as
            // the fallback.
            if (ItemStack.isSameItemSameComponents(held, wanted)) {
                return i;
            }
            if (match < 0) {
                match = i;
            }
        }
        return match;
    }

    /** Whether every product has somewhere in the two output slots — before anything is shrunk. */
    private boolean fits(java.util.List<ItemStack> produced) {
        // Simulates on copies, filling in the same order put() uses. With both outputs empty, the
        // result and one leftover take one slot each, and a third different product does not fit.
        ItemStack[] slots = {items.get(OUTPUT_SLOTS[0]).copy(), items.get(OUTPUT_SLOTS[1]).copy()};
        for (ItemStack stack : produced) {
            ItemStack left = stack.copy();
            for (int j = 0; j < slots.length && !left.isEmpty(); j++) {
                if (slots[j].isEmpty()) {
                    slots[j] = left.copy();
                    left.setCount(0);
                } else if (ItemStack.isSameItemSameComponents(slots[j], left)) {
                    int moved = Math.min(left.getCount(), slots[j].getMaxStackSize() - slots[j].getCount());
                    slots[j].grow(moved);
                    left.shrink(moved);
                }
            }
            if (!left.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Spread a product over the output slots. Nothing is left over — {@link #fits} said so. */
    private void put(ItemStack stack) {
        for (int slot : OUTPUT_SLOTS) {
            ItemStack held = items.get(slot);
            if (stack.isEmpty()) {
                return;
            }
            if (held.isEmpty()) {
                // Moves the whole stack into the empty slot, leaving stack empty.
                items.set(slot, stack.split(stack.getCount()));
            } else if (ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
    }

    @Override
    public int maxInputVoltage() {
        return TIER.voltage;
    }

    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        // Over-voltage: with explosions off, nothing is accepted. With explosions on, every packet
        // is reported as taken but no energy is added, and the block explodes on its next tick.
        if (voltage > TIER.voltage) {
            if (!com.belvatix.TechyConfig.explosions()) {
                return 0;
            }
            pendingExplosion = true;
            return packets;
        }
        // Only whole packets fit. With capacity 2048, energy 2000 and 32 EU per packet, room is 1.
        int room = (capacity() - energy) / euPerPacket;
        int take = Math.min(packets, room);
        if (take <= 0) {
            return 0;
        }
        energy += take * euPerPacket;
        setChanged();
        return take;
    }

    ContainerData menuData() {
        return new ContainerData() {
            @Override
            public int get(int index) {
                // Any index other than 0 reads capacity.
                return index == 0 ? energy : capacity();
            }

            @Override
            public void set(int index, int value) {
                // Server-authoritative.
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
    }

    @Override
    protected int[] outputSlots() {
        return OUTPUT_SLOTS;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Items come out of the bottom. Every other face reaches the buffer.
        return side == Direction.DOWN ? OUTPUT_SLOTS : BUFFER_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return slot < BUFFER;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot < BUFFER;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot >= BUFFER;
    }

    @Override
    public void addInfo(java.util.List<Component> lines) {
        ItemStack makes = preview.getItem(0);
        lines.add(makes.isEmpty()
                ? Component.translatable("message.belvatix.auto_crafting_no_recipe")
                : Component.translatable("message.belvatix.auto_crafting_makes", makes.getCount(), makes.getHoverName()));
        lines.add(Component.translatable("message.belvatix.auto_crafting_energy", energy, capacity()));
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory playerInventory) {
        return new AutoCraftingMenu(id, playerInventory, this);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energy = input.getIntOr("energy", 0);
        java.util.List<ItemStack> stored = input.read("template", ItemStack.OPTIONAL_CODEC.listOf())
                .orElse(java.util.List.of());
        for (int i = 0; i < BUFFER; i++) {
            // A shorter saved list is padded with empty cells. Entries past nine are ignored.
            template.setItem(i, i < stored.size() ? stored.get(i) : ItemStack.EMPTY);
        }
        // Drop any recipe cached for the old template.
        recipeFor = null;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
        java.util.List<ItemStack> stored = new java.util.ArrayList<>();
        for (int i = 0; i < BUFFER; i++) {
            stored.add(template.getItem(i));
        }
        // All nine cells are stored, empties included, so each item keeps its grid position.
        // OPTIONAL_CODEC accepts empty stacks.
        output.store("template", ItemStack.OPTIONAL_CODEC.listOf(), stored);
    }
}
