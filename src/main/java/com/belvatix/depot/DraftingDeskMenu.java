package com.belvatix.depot;

import com.belvatix.index.IndexTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * A crafting grid that works out of a depot network: after each craft the emptied grid slots
 * refill from storage, clearing the grid stores its items, and the recipe book fills the grid
 * from storage and the player's inventory.
 */
public class DraftingDeskMenu extends AbstractCraftingMenu implements DepotViewer, IndexTransfer.GridSource {
    // layout
    public static final int RESULT_X = 137;
    public static final int RESULT_Y = 111;
    public static final int CRAFT_X = 45;
    public static final int CRAFT_Y = 95;
    public static final int INVENTORY_X = 9;
    public static final int INVENTORY_Y = 169;

    // slot indices
    public static final int RESULT = 0;
    public static final int GRID_START = 1;
    public static final int GRID_END = 10;
    public static final int INVENTORY_START = 10;
    public static final int INVENTORY_END = 46;

    private final BlockPos pos;
    private final Player player;
    private final DepotSession session;
    /** Set while the menu itself moves items, so the slot change doesn't react to its own work. */
    private boolean placing;
    /** The recipe currently shown in the result slot. */
    private @Nullable CraftingRecipe shownRecipe;
    /** The holder behind {@link #shownRecipe}; checked against the live registry before use. */
    private @Nullable RecipeHolder<CraftingRecipe> shownHolder;
    /** What the result slot last sent to the client, so an unchanged result isn't sent again. */
    private ItemStack sentResult = ItemStack.EMPTY;
    /** How many recipe lookups all desks have made. */
    public static long resultLookups;
    /** Links drawn from by refills, refreshed on the next broadcast. */
    private final Set<DepotNetwork.Link> refilled = new LinkedHashSet<>();

    /**
     * The only button id clickMenuButton accepts.
     */
    public static final int BUTTON_CLEAR = 0;

    public DraftingDeskMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extra) {
        // The client builds the menu without a desk entity, from the position sent with the open
        // request.
        this(containerId, inventory, null, extra.readBlockPos());
    }

    public DraftingDeskMenu(int containerId, Inventory inventory, DepotDeskBlockEntity desk) {
        this(containerId, inventory, desk, desk.getBlockPos());
    }

    private DraftingDeskMenu(int containerId, Inventory inventory, @Nullable DepotDeskBlockEntity desk, BlockPos pos) {
        super(DepotRegistry.DRAFTING_MENU.get(), containerId, 3, 3);
        this.pos = pos;
        this.player = inventory.player;
        this.session = new DepotSession(this, desk, inventory.player);

        // Added first so it lands at index RESULT. The grid slots then take indices 1 to 9.
        addSlot(new Refilling(player, craftSlots, resultSlots, RESULT_X, RESULT_Y));
        addCraftingGridSlots(CRAFT_X, CRAFT_Y);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Container indices 9 to 35 are the main inventory rows; the hotbar follows below
                // at indices 0 to 8.
                addSlot(new Slot(inventory, col + row * 9 + 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, INVENTORY_X + col * 18, 227));
        }
    }

    @Override
    public DepotSession depot() {
        return session;
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public boolean stillValid(Player who) {
        return session.stillValid(who);
    }

    @Override
    public void broadcastChanges() {
        // catch the session up with the links refills drew from before syncing
        readRefilled();
        super.broadcastChanges();
        session.tick();
    }

    public void slotsChanged(Container container) {
        // Nothing is recomputed while the menu moves items itself, or on the client.
        if (placing || !(player instanceof ServerPlayer server) || !(server.level() instanceof ServerLevel level)) {
            return;
        }
        // The previous recipe serves as a lookup hint only while it is still registered.
        updateResult(server, level, registered(level, shownHolder));
    }

    /** The holder if its recipe is still the one registered under its id, else null. */
    public static @Nullable RecipeHolder<CraftingRecipe> registered(ServerLevel level,
            @Nullable RecipeHolder<CraftingRecipe> holder) {
        if (holder == null) return null;
        Optional<RecipeHolder<?>> now = level.recipeAccess().byKey(holder.id());
        // Identity comparison, so a reload that registers a new recipe object under the same id
        // drops the hint.
        return now.isPresent() && now.get().value() == holder.value() ? holder : null;
    }

    /** Looks up the grid's recipe, shows its result and sends it to the client if it changed. */
    private void updateResult(ServerPlayer server, ServerLevel level, @Nullable RecipeHolder<CraftingRecipe> hint) {
        CraftingInput input = craftSlots.asCraftInput();
        ItemStack result = ItemStack.EMPTY;
        resultLookups++;
        Optional<RecipeHolder<CraftingRecipe>> recipe =
                level.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level, hint);
        // When setRecipeUsed refuses, the result stays empty.
        if (recipe.isPresent() && resultSlots.setRecipeUsed(server, recipe.get())) {
            ItemStack made = recipe.get().value().assemble(input);
            if (made.isItemEnabled(level.enabledFeatures())) result = made;
        }
        // Whenever the result is empty, including an item whose feature is disabled, no recipe
        // counts as shown.
        shownHolder = result.isEmpty() ? null : recipe.get();
        shownRecipe = shownHolder == null ? null : shownHolder.value();
        resultSlots.setItem(0, result);
        // Setting the remote slot keeps broadcastChanges from sending the result a second time;
        // the packet below sends it instead.
        setRemoteSlot(0, result);
        if (ItemStack.matches(result, sentResult)) return; // nothing new to tell the client
        // The copy keeps later changes to the result stack from affecting this comparison.
        sentResult = result.copy();
        server.connection.send(new ClientboundContainerSetSlotPacket(containerId, incrementStateId(), 0, result));
    }

    @Override
    protected void beginPlacingRecipe() {
        placing = true;
    }

    @Override
    protected void finishPlacingRecipe(ServerLevel level, RecipeHolder<CraftingRecipe> recipe) {
        // The grid is settled now, so the result is computed once with the placed recipe as hint.
        placing = false;
        if (player instanceof ServerPlayer server) updateResult(server, level, recipe);
    }

    @Override
    public void removed(Player who) {
        super.removed(who);
        if (!(who instanceof ServerPlayer server)) return;
        // store what the grid holds; whatever is left goes back to the player
        readRefilled();
        clearGrid(server);
        clearContainer(who, craftSlots);
    }

    /** Stores the grid's stacks in the depot, leaving whatever doesn't fit in the grid. */
    public void clearGrid(ServerPlayer actor) {
        clearGrid(actor, null);
    }

    /** As {@link #clearGrid(ServerPlayer)}, adding what was stored to {@code storedOut} (ItemKey → count). */
    private void clearGrid(ServerPlayer actor, @Nullable Map<Depot.ItemKey, Long> storedOut) {
        // Without an anchor, power or a player in range, the grid is left untouched.
        if (session.anchor() == null || !session.powered() || !session.stillValid(actor)) return;
        MinecraftServer server = actor.level().getServer();
        // Each setItem below would otherwise trigger its own recipe lookup.
        placing = true; // the result is updated once, after the pass
        try {
            for (int i = 0; i < craftSlots.getContainerSize(); i++) {
                ItemStack stack = craftSlots.getItem(i);
                if (stack.isEmpty()) continue;
                int stored = session.store(server, stack, stack.getCount());
                if (stored > 0) {
                    if (storedOut != null) {
                        // Keyed by a one-count copy, so stacks of the same kind add into one
                        // entry.
                        storedOut.merge(new Depot.ItemKey(stack.copyWithCount(1)), (long) stored, Long::sum);
                    }
                    // When the whole stack was stored, this leaves the slot empty.
                    ItemStack left = stack.copyWithCount(stack.getCount() - stored);
                    craftSlots.setItem(i, left);
                }
            }
        } finally {
            placing = false;
        }
        if (actor.level() instanceof ServerLevel level) updateResult(actor, level, null);
    }

    @Override
    public boolean clickMenuButton(Player who, int id) {
        // Returning true only for a clear the session lets this player perform.
        if (id == BUTTON_CLEAR && who instanceof ServerPlayer actor && session.mayAct(actor)) {
            clearGrid(actor);
            return true;
        }
        return false;
    }

    /**
     * Shift-click on the result crafts into the player inventory; on any other slot it stores the
     * stack in the depot, or moves grid stacks to the inventory while the depot is unavailable.
     */
    @Override
    public ItemStack quickMoveStack(Player who, int index) {
        // An index outside the slot list moves nothing.
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (index == RESULT) {
            if (!slot.hasItem() || !slot.mayPickup(who)) return ItemStack.EMPTY;
            ItemStack stack = slot.getItem();
            ItemStack made = stack.copy();
            stack.getItem().onCraftedBy(stack, who);
            // Fills the inventory from its end, so the hotbar first. Nothing moved returns empty.
            if (!moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, made);
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // When no items moved, returning empty stops the quick move.
            if (stack.getCount() == made.getCount()) return ItemStack.EMPTY;
            slot.onTake(who, stack);
            // Anything onTake left in the stack is dropped at the player.
            if (!stack.isEmpty()) who.drop(stack, false, Prediction.PREDICTED);
            // Returning the made stack lets the quick move repeat while the result stays the same.
            return made;
        }
        ItemStack moved;
        // Grid slots go to the inventory only while a server player's depot is unpowered or out of
        // reach. Everything else goes through quickStore.
        if (index < INVENTORY_START && who instanceof ServerPlayer actor
                && (!session.powered() || !session.stillValid(actor))) {
            moved = moveToInventory(slot);
        } else {
            moved = session.quickStore(who, slot);
        }
        // A grid slot may have changed, so the result is recomputed.
        if (index < INVENTORY_START) slotsChanged(craftSlots);
        return moved;
    }

    /** Moves a slot's stack into the player inventory as far as it fits. */
    private ItemStack moveToInventory(Slot slot) {
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // What doesn't fit stays in the slot. Returning empty keeps the quick move from repeating.
        moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, false);
        slot.setChanged();
        return ItemStack.EMPTY;
    }

    /** The result slot doesn't join a pick-all. */
    @Override
    public boolean canTakeItemForPickAll(ItemStack carried, Slot target) {
        // Keeps a double-click collect from pulling crafted results.
        return target.container != resultSlots && super.canTakeItemForPickAll(carried, target);
    }

    @Override
    public Slot getResultSlot() {
        return slots.get(RESULT);
    }

    @Override
    public List<Slot> getInputGridSlots() {
        return slots.subList(GRID_START, GRID_END);
    }

    @Override
    public RecipeBookType getRecipeBookType() {
        return RecipeBookType.CRAFTING;
    }

    @Override
    protected Player owner() {
        return player;
    }

    /** The result slot: refuses a stale result, and refills the grid from the depot after a take. */
    private final class Refilling extends ResultSlot {
        Refilling(Player player, CraftingContainer grid, Container result, int x, int y) {
            super(player, grid, result, 0, x, y);
        }

        @Override
        public boolean mayPickup(Player who) {
            if (!super.mayPickup(who)) return false;
            // On a mismatch the result is recomputed once and checked again, so a change that
            // hasn't been processed yet doesn't block the take.
            if (crafts(who)) return true;
            // recompute the result once before refusing
            if (who.level() instanceof ServerLevel level) slotsChanged(craftSlots);
            return crafts(who);
        }

        @Override
        public void onTake(Player who, ItemStack carried) {
            if (!crafts(who)) {
                // the shown result is stale: take nothing and show the real one
                carried.setCount(0);
                slotsChanged(craftSlots);
                return;
            }
            ItemStack[] before = new ItemStack[craftSlots.getContainerSize()];
            // One-count copies record each slot's kind before the craft consumes it.
            for (int i = 0; i < before.length; i++) before[i] = craftSlots.getItem(i).copyWithCount(1);
            // the recipe just crafted, used as the hint for the next lookup
            RecipeHolder<CraftingRecipe> made = shownHolder;
            // Consuming ingredients changes several slots. Suppressing updates means the result is
            // looked up once, after the refill.
            placing = true;
            try {
                super.onTake(who, carried);
            } finally {
                placing = false;
            }
            if (!(who instanceof ServerPlayer server)) return;
            refill(server, before);
            if (server.level() instanceof ServerLevel level) {
                // The hint is dropped when a reload replaced the recipe.
                updateResult(server, level, registered(level, made));
            }
        }
    }

    /** Whether the grid still matches the shown, still-registered recipe; always true off the server. */
    private boolean crafts(Player who) {
        // On the client this always returns true; the server decides.
        if (!(who.level() instanceof ServerLevel level)) return true;
        CraftingRecipe recipe = shownRecipe;
        return recipe != null
                && registered(level, shownHolder) != null
                && recipe.matches(craftSlots.asCraftInput(), level);
    }

    /** Each grid slot emptied by the craft takes one of its old item back from the depot. */
    private void refill(ServerPlayer actor, ItemStack[] before) {
        // Skipped once this menu is no longer the player's open menu, or when the depot can't
        // serve.
        if (session.anchor() == null || actor.containerMenu != this || !session.powered() || !session.stillValid(actor)) return;
        MinecraftServer server = actor.level().getServer();
        List<DepotNetwork.Link> loaded = null; // gathered on the first hole, kept for the rest
        placing = true;
        try (Transaction transaction = Transaction.openRoot()) {
            for (int i = 0; i < before.length; i++) {
                // Only slots that held an item and are empty now are refilled. A slot holding a
                // remainder is left as is.
                if (before[i].isEmpty() || !craftSlots.getItem(i).isEmpty()) continue;
                if (loaded == null) loaded = session.loadedReach(server);
                // Draws one item per hole; the link drawn from is recorded in refilled for the
                // next broadcast.
                if (Depot.take(server, loaded, ItemResource.of(before[i]), 1, transaction, refilled) == 1) {
                    craftSlots.setItem(i, before[i].copyWithCount(1));
                }
            }
            // All refills commit together. If an exception escapes, the transaction closes
            // uncommitted.
            transaction.commit();
        } finally {
            placing = false;
        }
    }

    /** Refreshes the links refills drew from. */
    private void readRefilled() {
        if (refilled.isEmpty() || !(player instanceof ServerPlayer server)) return;
        DepotSession.refresh(server.level().getServer(), refilled);
        refilled.clear();
    }

    /**
     * Fills the grid for a recipe-book pick: the grid is cleared into the depot, then each target
     * gets the best matching kind from the depot, the session's pending deliveries and the
     * player's inventory (undamaged, unenchanted, unnamed stacks first, then the most plentiful).
     * Items are drawn from the depot first and the rest from the inventory; if not enough can be
     * drawn the number of sets is lowered, at most twice. Null when the depot can't serve.
     */
    @Override
    public IndexTransfer.@Nullable Result fillGrid(Player who, List<Slot> targets, List<Ingredient> ingredients,
            boolean max) {
        if (!(who instanceof ServerPlayer actor)
                || session.anchor() == null
                || actor.containerMenu != this
                || !session.powered()
                || !session.stillValid(actor)) return null;
        MinecraftServer server = actor.level().getServer();
        Map<Depot.ItemKey, Long> justStored = new HashMap<>();
        // Items the clear stores here count as available for the fill below.
        clearGrid(actor, justStored);
        // whatever the depot didn't take goes to the player; a grid that can't be emptied can't be filled
        for (Slot slot : getInputGridSlots()) {
            if (!slot.hasItem()) continue;
            ItemStack back = slot.getItem().copy();
            IndexTransfer.giveBack(actor.getInventory(), back);
            slot.set(back);
            // If a grid item fits neither the depot nor the inventory, filling stops and the item
            // stays in its slot.
            if (!back.isEmpty()) return IndexTransfer.Result.NO_ROOM;
        }
        Inventory inventory = actor.getInventory();
        Map<Depot.ItemKey, Long> have = new HashMap<>();
        // Available counts come from positive session.sent() entries, from what was just stored
        // and from the 36 main slots. These are estimates that the draw below checks.
        session.sent().forEach((key, counts) -> {
            if (counts[0] > 0L) have.merge(key, counts[0], Long::sum);
        });
        justStored.forEach((key, count) -> have.merge(key, count, Long::sum));
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                have.merge(new Depot.ItemKey(stack.copyWithCount(1)), (long) stack.getCount(), Long::sum);
            }
        }
        List<Depot.ItemKey> kinds = new ArrayList<>(targets.size());
        Map<Depot.ItemKey, Integer> uses = new HashMap<>();
        for (int n = 0; n < targets.size(); n++) {
            Depot.ItemKey best = null;
            long most = 0L;
            boolean bestPlain = false;
            for (Map.Entry<Depot.ItemKey, Long> entry : have.entrySet()) {
                // Uses already assigned to earlier targets are subtracted, so one item is never
                // counted for two targets.
                long left = entry.getValue() - uses.getOrDefault(entry.getKey(), 0);
                if (left <= 0L || !ingredients.get(n).test(entry.getKey().stack())
                        || !targets.get(n).mayPlace(entry.getKey().stack())) continue;
                boolean plain = plain(entry.getKey().stack());
                // A plain kind beats a non-plain one; otherwise more left wins. Plain with 3 beats
                // damaged with 50. Ties keep the first found in map order.
                if (best != null && (!plain || bestPlain) && (plain != bestPlain || left <= most)) continue;
                best = entry.getKey();
                most = left;
                bestPlain = plain;
            }
            // One unfillable target fails the whole fill, with the grid already cleared.
            if (best == null) return IndexTransfer.Result.MISSING;
            kinds.add(best);
            uses.merge(best, 1, Integer::sum);
        }
        int sets = 1;
        if (max) {
            sets = 64;
            for (Map.Entry<Depot.ItemKey, Integer> use : uses.entrySet()) {
                // The set count is capped by each kind's supply and stack size. A kind used twice
                // with 10 available allows 5 sets; a 16-stack kind caps at 16.
                sets = (int) Math.min(sets, have.get(use.getKey()) / use.getValue());
                sets = Math.min(sets, use.getKey().stack().getMaxStackSize());
            }
            // At least one set is always attempted.
            sets = Math.max(1, sets);
        }
        Map<Depot.ItemKey, Integer> fromDepot = new HashMap<>();
        Set<DepotNetwork.Link> touched = new LinkedHashSet<>();
        int attempt = 0;
        while (true) {
            int fit = sets;
            boolean drawn;
            try (Transaction transaction = Transaction.openRoot()) {
                Map<Depot.ItemKey, Integer> fromInventory = new HashMap<>();
                fromDepot.clear();
                for (Map.Entry<Depot.ItemKey, Integer> use : uses.entrySet()) {
                    int wanted = use.getValue() * sets;
                    int got = session.take(server, ItemResource.of(use.getKey().stack()), wanted, transaction,
                            touched);
                    fromDepot.put(use.getKey(), got);
                    if (got < wanted) fromInventory.put(use.getKey(), wanted - got);
                    // Long division avoids overflow. With 6 drawn, 2 in the inventory and 2 per
                    // set, 4 sets fit.
                    fit = (int) Math.min(fit,
                            ((long) got + count(inventory, use.getKey().stack())) / use.getValue());
                }
                // Only a full draw commits. Otherwise the transaction closes uncommitted and
                // nothing is taken from the depot.
                drawn = fit >= sets;
                if (drawn) {
                    transaction.commit();
                    for (Map.Entry<Depot.ItemKey, Integer> need : fromInventory.entrySet()) {
                        // Inventory items are removed only after the depot draw has committed.
                        remove(inventory, need.getKey().stack(), need.getValue());
                    }
                }
            }
            if (drawn) {
                DepotSession.refresh(server, touched);
                placing = true;
                try {
                    for (int n = 0; n < targets.size(); n++) {
                        // Each target gets the chosen kind times the set count.
                        targets.get(n).set(kinds.get(n).stack().copyWithCount(sets));
                    }
                } finally {
                    placing = false;
                }
                if (actor.level() instanceof ServerLevel level) updateResult(actor, level, null);
                session.shownNextTick();
                return IndexTransfer.Result.DONE;
            }
            // After the first try, the fill retries with the count that fit, at most twice. A
            // count below one fails at once.
            if (fit < 1 || attempt >= 2) return IndexTransfer.Result.MISSING;
            sets = fit;
            attempt++;
        }
    }

    /** Undamaged, unenchanted and unnamed. */
    private static boolean plain(ItemStack stack) {
        // Such stacks are preferred so that damaged, enchanted or named items aren't used up
        // first.
        return !stack.isDamaged() && !stack.isEnchanted() && !stack.has(DataComponents.CUSTOM_NAME);
    }

    /** How many of this kind the player's main inventory holds. */
    private static int count(Inventory inventory, ItemStack kind) {
        int n = 0;
        for (int i = 0; i < 36; i++) {
            // Counts across the 36 main slots only; armor and offhand aren't counted.
            if (ItemStack.isSameItemSameComponents(inventory.getItem(i), kind)) {
                n += inventory.getItem(i).getCount();
            }
        }
        return n;
    }

    /** Removes up to {@code amount} of this kind from the player's main inventory. */
    private static void remove(Inventory inventory, ItemStack kind, int amount) {
        // Stops once the amount is reached. When the inventory holds less, all of it is removed.
        for (int i = 0; i < 36 && amount > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, kind)) {
                int taken = Math.min(amount, stack.getCount());
                stack.shrink(taken);
                amount -= taken;
            }
        }
        inventory.setChanged();
    }
}
