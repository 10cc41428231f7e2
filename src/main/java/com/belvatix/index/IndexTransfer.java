package com.belvatix.index;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.item.ProgrammedCircuitItem;
import com.belvatix.knapping.Knapping;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.MachineSettings;
import com.belvatix.machine.ProcessKind;
import com.belvatix.menu.ElectricMachineMenu;
import com.belvatix.menu.ItemBusMenu;
import com.belvatix.menu.MachineMenu;
import com.belvatix.menu.PrimitiveFurnaceMenu;
import com.belvatix.menu.ProcessingMachineMenu;
import com.belvatix.menu.SteamMachineMenu;
import com.belvatix.recipe.MachineRecipe;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

import org.jspecify.annotations.Nullable;

/** Fills the open container's recipe slots from the player's inventory, server-side, for
 *  {@link IndexTransferMessage}.
 *
 *  <p>Crafting grids are cleared and refilled cell by cell. Machine inputs are filled in order
 *  with the recipe's inputs and catalysts; a slot holding something that does not match is
 *  emptied back into the inventory first. A programmed circuit catalyst sets the machine's ghost
 *  circuit instead of taking a slot where the menu supports one. The whole transfer is
 *  all-or-nothing: on failure the inventory and the touched slots are restored. */
public final class IndexTransfer {

    /** How many sets "fill all" asks for. */
    public static final int MAX_SETS = 64;

    /**
     * The constant names are part of the overlay message keys (NO_ROOM gives
     * "index.belvatix.transfer_no_room"), so renaming one needs a matching translation key. DONE
     * never shows a message.
     */
    public enum Result { DONE, MISSING, NO_ROOM, UNSUITABLE }

    /** Menus a transfer can fill. */
    public static boolean fillable(AbstractContainerMenu menu) {
        return menu instanceof AbstractCraftingMenu || menu instanceof ProcessingMachineMenu
                || menu instanceof ElectricMachineMenu || menu instanceof SteamMachineMenu
                || menu instanceof PrimitiveFurnaceMenu
                || (menu instanceof ItemBusMenu bus && bus.supportsGhostCircuit());
    }

    /** Whether the menu selects a ghost circuit, so a programmed circuit catalyst needs no slot. */
    public static boolean circuitSelector(AbstractContainerMenu menu) {
        return menu instanceof MachineMenu machine && machine.supportsGhostCircuit();
    }

    /** Whether {@code recipe} could be transferred into {@code menu}: the layout must match, the
     *  recipe must fit the crafting grid, and a machine must run the recipe's type and have enough
     *  item slots for it. */
    public static boolean fits(Player player, AbstractContainerMenu menu, IndexRecipe recipe) {
        if (!fillable(menu)) return false;
        IndexCategory.Layout layout = recipe.category().layout();
        if (menu instanceof AbstractCraftingMenu crafting) {
            if (layout != IndexCategory.Layout.CRAFTING) return false;
            if (RecipeIndex.handDrawn(recipe.id())) return false;
            int width = recipe.gridWidth();
            if (width > 0) {
                // Rows needed, rounded up: 5 inputs at width 3 need (5 + 2) / 3 = 2 rows.
                int height = (recipe.inputs().size() + width - 1) / width;
                return width <= crafting.getGridWidth() && height <= crafting.getGridHeight();
            }
            // A shapeless recipe only needs enough cells in total, counting only item inputs. A
            // recipe made only of fluids or empty slots counts 0 and never fits.
            int items = itemSlots(recipe.inputs(), false);
            return items > 0 && items <= crafting.getGridWidth() * crafting.getGridHeight();
        }
        if (layout != IndexCategory.Layout.MACHINE && layout != IndexCategory.Layout.PROCESSING) {
            return false;
        }
        // Knapping recipes are never filled by slot.
        if (recipe.category().type() == Knapping.TYPE.get()) return false;
        if (!runsOnClient(menu, recipe.category().type())) return false;
        // Only catalysts can skip a slot for the circuit. A programmed circuit listed as an input
        // still takes a slot.
        int items = itemSlots(recipe.inputs(), false) + itemSlots(recipe.catalysts(), circuitSelector(menu));
        return items <= machineInputs(player, menu).size();
    }

    /** Processing recipe type to its advanced process, built lazily. */
    private static volatile @Nullable Map<RecipeType<?>, AdvancedProcess> processOf;

    /**
     * The field is read once into a local so the null check and the return use the same map. The
     * map is keyed by identity, matching how recipe types are compared elsewhere.
     */
    private static Map<RecipeType<?>, AdvancedProcess> processOf() {
        Map<RecipeType<?>, AdvancedProcess> map = processOf;
        if (map == null) {
            IdentityHashMap<RecipeType<?>, AdvancedProcess> built = new IdentityHashMap<>();
            for (AdvancedProcess process : AdvancedProcess.values()) {
                built.put(ModRecipes.processingType(process), process);
            }
            processOf = map = Collections.unmodifiableMap(built);
        }
        return map;
    }

    /** Whether {@code menu} runs this recipe type, as far as the client knows. A processing menu
     *  that has not learned what it runs yet accepts any type. */
    static boolean runsOnClient(AbstractContainerMenu menu, @Nullable RecipeType<?> type) {
        if (type == null) return true;
        if (menu instanceof ProcessingMachineMenu processing) {
            if (!processing.knowsWhatItRuns()) return true;
            AdvancedProcess process = processOf().get(type);
            // A type with no advanced process can only match the menu's single simple process.
            if (process == null) return processing.simple() != null
                    && ModRecipes.type(processing.simple()) == type;
            return processing.runs(process);
        }
        if (menu instanceof PrimitiveFurnaceMenu furnace) {
            return ModRecipes.processingType(furnace.kind().process) == type;
        }
        // Other fillable menus, such as item buses, are not restricted by type here.
        if (!(menu instanceof ElectricMachineMenu) && !(menu instanceof SteamMachineMenu)) return true;
        @Nullable ProcessKind kind = menu instanceof ElectricMachineMenu electric ? electric.process()
                : ((SteamMachineMenu) menu).process();
        return kind != null && ModRecipes.type(kind) == type;
    }

    /** Item slots a recipe asks of the machine: one per input or catalyst that is not a fluid, and
     *  not a programmed circuit when the menu has a circuit selector. */
    private static int itemSlots(List<IndexRecipe.Slot> slots, boolean selector) {
        int n = 0;
        for (IndexRecipe.Slot slot : slots) {
            if (slot.fluid() != null || slot.items().isEmpty()) continue;
            if (selector && slot.items().getFirst().is(ModItems.PROGRAMMED_CIRCUIT.get())) continue;
            n++;
        }
        return n;
    }

    /**
     * Returns UNSUITABLE before anything is touched, and MISSING or NO_ROOM only after the
     * inventory and slots are restored. Only DONE leaves items moved.
     */
    public static Result transfer(Player player, AbstractContainerMenu menu, Recipe<?> recipe, boolean max) {
        if (!fillable(menu)) return Result.UNSUITABLE;
        List<Need> needs = new ArrayList<>();
        List<Slot> clear = new ArrayList<>();
        Integer circuit = null;
        if (menu instanceof AbstractCraftingMenu crafting && recipe instanceof CraftingRecipe) {
            // A crafting menu that is also a GridSource gets the first try at the fill. A non-null
            // answer ends the transfer with nothing else touched here.
            if (!craftingNeeds(crafting, recipe, needs)) return Result.UNSUITABLE;
            if (menu instanceof GridSource source) {
                Result tabled = source.fillGrid(player, needs.stream().map(Need::target).toList(),
                        needs.stream().map(Need::ingredient).toList(), max);
                if (tabled != null) return tabled;
            }
            clear.addAll(crafting.getInputGridSlots());
        } else {
            if (!(menu instanceof MachineMenu machineMenu)
                    || !(recipe instanceof ProcessingRecipe || recipe instanceof MachineRecipe)) {
                return Result.UNSUITABLE;
            }
            // A menu without a machine does not refuse by recipe type.
            MachineBlockEntity machine = machineMenu.machine();
            // Only a present machine can refuse the recipe's type.
            if (machine != null && !machine.runsRecipeType(recipe.getType())) {
                return Result.UNSUITABLE;
            }
            List<Slot> inputs = machineInputs(player, menu);
            // Inputs scale with the number of sets, catalysts are needed once; a programmed
            // circuit becomes the ghost circuit where the menu can select one.
            List<Need> wanted = new ArrayList<>();
            if (recipe instanceof ProcessingRecipe processing) {
                processing.inputs().forEach(input -> wanted.add(new Need(null, input.ingredient(), input.count(), false)));
                boolean selector = circuitSelector(menu);
                for (Ingredient catalyst : processing.catalysts()) {
                    // Only the first stack the catalyst displays decides whether it is a
                    // programmed circuit.
                    ItemStack shown = catalyst.display().resolveForFirstStack(SlotDisplayContext.fromLevel(player.level()));
                    if (selector && shown.is(ModItems.PROGRAMMED_CIRCUIT.get())) {
                        circuit = ProgrammedCircuitItem.config(shown);
                    } else {
                        wanted.add(new Need(null, catalyst, 1, true));
                    }
                }
            } else {
                MachineRecipe single = (MachineRecipe)recipe;
                wanted.add(new Need(null, single.input().ingredient(), single.input().count(), false));
            }
            // Needs are paired with input slots by position, so there must be at least as many
            // slots as needs, and at most MACHINE_SLOT_CAP.
            if (wanted.size() > inputs.size()) return Result.UNSUITABLE;
            for (int i = 0; i < wanted.size(); i++) {
                Need need = wanted.get(i);
                needs.add(new Need(inputs.get(i), need.ingredient, need.count, need.once));
                // A slot holding something the recipe does not want there is emptied first.
                if (inputs.get(i).hasItem() && !need.ingredient.test(inputs.get(i).getItem())) {
                    clear.add(inputs.get(i));
                }
            }
        }
        // Snapshot the inventory and every touched slot so a failed transfer can be undone.
        Inventory inventory = player.getInventory();
        // Copies are taken so later splits and grows do not change the snapshot.
        ItemStack[] heldBefore = new ItemStack[inventory.getContainerSize()];
        for (int i = 0; i < heldBefore.length; i++) heldBefore[i] = inventory.getItem(i).copy();
        List<ItemStack> slotsBefore = new ArrayList<>(needs.size() + clear.size());
        List<Slot> touched = new ArrayList<>();
        for (Need need : needs) touched.add(need.target);
        // Duplicates are dropped so each slot is restored once. touched and slotsBefore share one
        // index.
        for (Slot slot : clear) if (!touched.contains(slot)) touched.add(slot);
        for (Slot slot : touched) slotsBefore.add(slot.getItem().copy());
        for (Slot slot : clear) {
            if (!slot.hasItem()) continue;
            ItemStack back = slot.getItem().copy();
            // giveBack shrinks back by whatever fit, so the slot is then left holding only the
            // remainder, which may be empty.
            giveBack(inventory, back);
            slot.set(back);
            Need need = needFor(needs, slot);
            // A remainder that still matches the slot's own need may stay and counts toward it.
            // Anything else blocks the transfer.
            if (!back.isEmpty() && (need == null || !need.ingredient.test(back))) {
                // What is left in the slot did not fit into the inventory.
                restore(inventory, heldBefore, touched, slotsBefore, menu);
                return Result.NO_ROOM;
            }
        }
        int[][] plan = null;
        // The largest number of sets that fits is the one that arrives.
        int sets = max ? MAX_SETS : 1;
        while (sets > 0 && plan == null) plan = plan(inventory, needs, sets--);
        if (plan == null) {
            restore(inventory, heldBefore, touched, slotsBefore, menu);
            return Result.MISSING;
        }
        // Plan columns are inventory slot indices, so splitting takes exactly the planned amount
        // from that stack.
        for (int n = 0; n < needs.size(); n++) {
            Slot target = needs.get(n).target;
            for (int slot = 0; slot < plan[n].length; slot++) {
                if (plan[n][slot] > 0) {
                    ItemStack placed = inventory.getItem(slot).split(plan[n][slot]);
                    // A target that already holds items is grown instead of replaced, keeping what
                    // was counted as already there.
                    if (target.hasItem()) target.getItem().grow(placed.getCount());
                    else target.set(placed);
                }
            }
            target.setChanged();
        }
        // Select the circuit where the machine takes a ghost circuit and the player may edit it.
        if (circuit != null && menu instanceof MachineMenu machine
                && machine.machineContainer() instanceof MachineBlockEntity entity
                && entity.getLevel() != null && entity.supportsGhostCircuit()
                && MachineSettings.mayEdit(player, entity.getLevel(), entity.getBlockPos())) {
            entity.setGhostCircuit(circuit);
        }
        menu.broadcastChanges();
        return Result.DONE;
    }

    /** A crafting menu that fills its own grid. A null result falls through to the ordinary fill
     *  from the player's inventory. */
    public interface GridSource {
        /**
         * fill carries the caller's max flag.
         */
        @Nullable Result fillGrid(Player player, List<Slot> grid, List<Ingredient> ingredients, boolean fill);
    }

    private record Need(Slot target, Ingredient ingredient, int count, boolean once) {
        /**
         * Inputs scale and catalysts do not: count 2 over 3 sets wants 6, and a catalyst always
         * wants its count.
         */
        int wanted(int sets) { return once ? count : count * sets; }
    }

    /** The kind of stack to fill {@code need} with: the first whose total covers what is wanted
     *  (up to the slot's limit), otherwise the one with the most items. */
    private static ItemStack bestKind(Inventory inventory, int[] left, Need need, int wanted) {
        ItemStack best = ItemStack.EMPTY;
        long most = 0;
        for (int slot = 0; slot < left.length; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (left[slot] <= 0 || stack.isEmpty() || !need.ingredient.test(stack) || !need.target.mayPlace(stack)) continue;
            long total = 0;
            for (int other = 0; other < left.length; other++) {
                if (left[other] > 0 && ItemStack.isSameItemSameComponents(stack, inventory.getItem(other)))
                    total += left[other];
            }
            int room = need.target.getMaxStackSize(stack);
            // Covering the lesser of wanted and the slot limit is enough. Wanting 80 with room 64
            // accepts a kind with 64 in total.
            if (total >= Math.min(wanted, room)) return stack;
            if (total > most) { most = total; best = stack; }
        }
        return best;
    }

    /** For each need, how much to take from which inventory slot, or null when it does not fit.
     *  Each source stack is shared across all needs, so no need takes what another already took. */
    private static int[][] plan(Inventory inventory, List<Need> needs, int sets) {
        // Only the first 36 inventory slots are sources. The snapshot and restore cover the whole
        // container.
        int[] left = new int[36];
        for (int slot = 0; slot < left.length; slot++) left[slot] = inventory.getItem(slot).getCount();
        // take[n][slot] is how many items need n draws from inventory slot slot, sized to match
        // left.
        int[][] take = new int[needs.size()][36];
        for (int n = 0; n < needs.size(); n++) {
            Need need = needs.get(n);
            ItemStack kind = need.target.getItem();
            int there = kind.isEmpty() ? 0 : kind.getCount();
            // Items already in the target count toward the need, so this can be zero or negative,
            // and then nothing is taken.
            int wanted = need.wanted(sets) - there;
            if (kind.isEmpty() && wanted > 0) {
                kind = bestKind(inventory, left, need, wanted);
            }
            for (int slot = 0; slot < left.length && wanted > 0; slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (left[slot] <= 0 || stack.isEmpty() || !need.ingredient.test(stack) || !need.target.mayPlace(stack)) continue;
                // Once a kind is chosen, or the target already holds one, every other stack must
                // be the same item with the same components.
                if (!kind.isEmpty() && !ItemStack.isSameItemSameComponents(kind, stack)) continue;
                if (kind.isEmpty()) kind = stack;
                // Room is what the target can still hold of this kind after what it already has.
                int room = need.target.getMaxStackSize(kind) - there;
                int taken = Math.min(Math.min(wanted, left[slot]), room);
                if (taken <= 0) break; // the target is full: nothing more fits
                take[n][slot] = taken;
                left[slot] -= taken;
                there += taken;
                wanted -= taken;
            }
            // One unmet need fails the whole plan for this number of sets.
            if (wanted > 0) return null;
        }
        return take;
    }

    /** Grid cells for a crafting recipe: shaped recipes keep their shape from the top-left corner
     *  and skip empty cells, others fill the grid in order. */
    private static boolean craftingNeeds(AbstractCraftingMenu menu, Recipe<?> recipe, List<Need> needs) {
        List<Slot> grid = menu.getInputGridSlots();
        int gridWidth = menu.getGridWidth();
        int gridHeight = menu.getGridHeight();
        if (recipe instanceof ShapedRecipe shaped) {
            // A shaped recipe too large for the grid cannot be placed at all.
            if (shaped.getWidth() > gridWidth || shaped.getHeight() > gridHeight) return false;
            List<Optional<Ingredient>> cells = shaped.getIngredients();
            for (int row = 0; row < shaped.getHeight(); row++) {
                for (int column = 0; column < shaped.getWidth(); column++) {
                    Optional<Ingredient> ingredient = cells.get(row * shaped.getWidth() + column);
                    if (ingredient.isPresent()) {
                        // Recipe cells map into the grid by its own width. In a 3-wide grid,
                        // recipe cell row 1, column 1 goes to grid slot 4.
                        needs.add(new Need(grid.get(row * gridWidth + column), ingredient.get(), 1, false));
                    }
                }
            }
            return true;
        }
        List<Ingredient> ingredients = recipe.placementInfo().ingredients();
        // Non-shaped ingredients fill grid cells in order, so they must number at least 1 and at
        // most the cell count.
        if (ingredients.isEmpty() || ingredients.size() > grid.size()) return false;
        for (int i = 0; i < ingredients.size(); i++) {
            needs.add(new Need(grid.get(i), ingredients.get(i), 1, false));
        }
        return true;
    }

    /** Most machine input slots a transfer fills. */
    private static final int MACHINE_SLOT_CAP = 6;

    /** The menu's loadable slots, in order: not the player's inventory, not outputs, and only
     *  slots the player may take from. */
    public static List<Slot> machineInputs(Player player, AbstractContainerMenu menu) {
        List<Slot> inputs = new ArrayList<>();
        // The menu's slot order decides which recipe input goes into which slot.
        for (Slot slot : menu.slots) {
            // Both checks are kept so inventory slots are excluded either by type or by being this
            // player's own inventory.
            if (slot.container instanceof Inventory || slot.container == player.getInventory()
                    || com.belvatix.menu.MachineMenu.isOutput(slot) || !slot.mayPickup(player)) continue;
            inputs.add(slot);
            if (inputs.size() >= MACHINE_SLOT_CAP) break;
        }
        return inputs;
    }

    /** Puts the inventory and the touched slots back as they were before the transfer. */
    private static void restore(Inventory inventory, ItemStack[] heldBefore,
            List<Slot> touched, List<ItemStack> slotsBefore, AbstractContainerMenu menu) {
        // The snapshot stacks themselves are put back, so restore must run at most once per
        // transfer.
        for (int i = 0; i < heldBefore.length; i++) inventory.setItem(i, heldBefore[i]);
        for (int i = 0; i < touched.size(); i++) touched.get(i).set(slotsBefore.get(i));
        menu.broadcastChanges();
    }

    private static @Nullable Need needFor(List<Need> needs, Slot slot) {
        for (Need need : needs) if (need.target == slot) return need;
        return null;
    }

    private IndexTransfer() {}

    /** Moves {@code back} into the inventory; whatever does not fit stays in {@code back}. With
     *  infinite materials it is merged into matching stacks first, then into empty slots. */
    public static void giveBack(Inventory inventory, ItemStack back) {
        if (!inventory.player.hasInfiniteMaterials()) {
            // Outside infinite materials the inventory's own add is used, which shrinks back by
            // what it placed.
            inventory.add(back);
            return;
        }
        // Pass 0 only tops up matching stacks and pass 1 only uses empty slots, so existing stacks
        // fill before new ones are opened. Equipment slots are never used.
        for (int pass = 0; pass < 2 && !back.isEmpty(); pass++) {
            for (int i = 0; i < inventory.getNonEquipmentItems().size() && !back.isEmpty(); i++) {
                ItemStack there = inventory.getItem(i);
                boolean stacking = pass == 0;
                if (stacking ? there.isEmpty() || !ItemStack.isSameItemSameComponents(there, back)
                        : !there.isEmpty()) continue;
                // Room is limited by both the inventory's limit and the stack's own maximum.
                int room = inventory.getMaxStackSize(back) - there.getCount();
                if (stacking) room = Math.min(room, there.getMaxStackSize() - there.getCount());
                int moved = Math.min(room, back.getCount());
                if (moved <= 0) continue;
                if (stacking) there.grow(moved);
                else inventory.setItem(i, back.copyWithCount(moved));
                back.shrink(moved);
            }
        }
        inventory.setChanged();
    }
}
