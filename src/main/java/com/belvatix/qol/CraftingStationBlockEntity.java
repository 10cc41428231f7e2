package com.belvatix.qol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * A 3x3 crafting grid, a 9-slot memory that remembers the last 9 crafted recipes, and 9 tool
 * slots. After a craft or a recall the grid is topped up to the remembered pattern — from the tool
 * slots first, then neighbouring inventories via the item capability, then (when given) a player's
 * own inventory.
 */
public class CraftingStationBlockEntity extends BaseContainerBlockEntity {
    public static final int GRID = 9;
    public static final int TOOL_SLOTS = 9;
    public static final int MEMORY = 9;

    // 0..8 = 3x3 crafting grid, 9..17 = tool slots.
    public static final int SIZE = GRID + TOOL_SLOTS;

    /** A remembered recipe: the grid that crafted {@link #result}, with one item per used slot. */
    public record Pattern(List<ItemStack> grid, ItemStack result) {}

    private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    // The last crafted result, recomputed only when the contents change or the level's recipe map
    // is a different object than the one it was computed with.
    private ItemStack cachedResult = ItemStack.EMPTY;
    private boolean resultDirty = true;
    @Nullable private Object resultIn;

    /**
     * Any change to the slots invalidates the cached result; the grid container's setChanged
     * routes here too.
     */
    @Override
    public void setChanged() {
        resultDirty = true;
        super.setChanged();
    }

    private final List<Pattern> memory = new ArrayList<>();

    public CraftingStationBlockEntity(BlockPos worldPosition, BlockState state) {
        super(QolBlocks.CRAFTING_STATION_ENTITY.get(), worldPosition, state);
    }

    /** The remembered recipes, newest first. */
    public List<Pattern> memory() {
        return memory;
    }

    /** The 3x3 grid, as a {@link CraftingContainer} that shares the entity's slots. */
    public CraftingContainer grid() {
        CraftingStationBlockEntity self = this;
        return new CraftingContainer() {
            @Override
            public int getWidth() {
                return 3;
            }

            @Override
            public int getHeight() {
                return 3;
            }

            @Override
            public List<ItemStack> getItems() {
                // A snapshot of slots 0..8 only; writes through this list don't reach the entity.
                return java.util.List.copyOf(items.subList(0, GRID));
            }

            @Override
            public int getContainerSize() {
                return GRID;
            }

            @Override
            public boolean isEmpty() {
                return getItems().stream().allMatch(ItemStack::isEmpty);
            }

            @Override
            public ItemStack getItem(int slot) {
                return self.getItem(slot);
            }

            @Override
            public ItemStack removeItem(int slot, int amount) {
                return self.removeItem(slot, amount);
            }

            @Override
            public ItemStack removeItemNoUpdate(int slot) {
                return self.removeItemNoUpdate(slot);
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                self.setItem(slot, stack);
            }

            @Override
            public void setChanged() {
                self.setChanged();
            }

            @Override
            public boolean stillValid(Player player) {
                return self.stillValid(player);
            }

            @Override
            public void clearContent() {
                // Clears only the 3x3 grid; the tool slots 9..17 are left alone.
                for (int i = 0; i < GRID; i++) self.setItem(i, ItemStack.EMPTY);
            }

            @Override
            public void fillStackedContents(StackedItemContents stackedItemContents) {
                for (ItemStack s : getItems()) {
                    stackedItemContents.accountSimpleStack(s);
                }
            }
        };
    }

    public Optional<RecipeHolder<CraftingRecipe>> recipe(ServerLevel level) {
        return level.recipeAccess()
                .getRecipeFor(RecipeType.CRAFTING, grid().asCraftInput(), level);
    }

    public ItemStack result(ServerLevel level) {
        // Recompute only when the contents changed or the recipe map is a different object.
        Object recipes = level.recipeAccess().recipeMap();
        // The recipe map is compared by identity, so a recipe reload that installs a new map
        // object forces a recompute even if the grid is unchanged.
        if (resultDirty || resultIn != recipes) {
            CraftingInput input = grid().asCraftInput();
            cachedResult = recipe(level).map(r -> r.value().assemble(input)).orElse(ItemStack.EMPTY);
            resultIn = recipes;
            resultDirty = false;
        }
        // A copy is returned so callers can't alter the cached stack.
        return cachedResult.copy();
    }

    /// Crafts the grid's current recipe: the ingredients are consumed (leftovers return to the grid
    /// where they fit), the grid is topped back up to the pattern it had, and that pattern is
    /// remembered. Returns the result, or an empty stack if there isn't one.
    public ItemStack craft(ServerLevel level, @Nullable Player player) {
        CraftingContainer grid = grid();
        CraftingInput.Positioned positioned = grid.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        Optional<RecipeHolder<CraftingRecipe>> recipe = recipe(level);
        if (recipe.isEmpty()) return ItemStack.EMPTY;
        ItemStack result = recipe.get().value().assemble(input);
        if (result.isEmpty()) return ItemStack.EMPTY;

        // Respect the "limited crafting" gamerule for server players, like the crafting result slot.
        if (player instanceof ServerPlayer crafter
                && !recipe.get().value().isSpecial()
                && level.getGameRules().get(GameRules.LIMITED_CRAFTING)
                && !crafter.getRecipeBook().contains(recipe.get().id())) {
            return ItemStack.EMPTY;
        }

        // The ingredients consumed, kept for the crafting event and the crafted-recipe trigger.
        List<ItemStack> used = new ArrayList<>();
        // Copied before anything is consumed, so the event and trigger see the full pre-craft
        // grid.
        for (int i = 0; i < GRID; i++) used.add(items.get(i).copy());

        // The remembered pattern - what the grid should be topped up with afterward.
        List<ItemStack> before = new ArrayList<>();
        // One item per non-empty slot. An empty slot has count 0, so min(1, 0) keeps it empty; a
        // stack of 16 planks becomes 1 plank.
        for (int i = 0; i < GRID; i++) before.add(items.get(i).copyWithCount(Math.min(1, items.get(i).getCount())));

        // The crafting player is set only for the getRemainingItems call and cleared right after.
        if (player != null) CommonHooks.setCraftingPlayer(player);
        NonNullList<ItemStack> remaining = recipe.get().value().getRemainingItems(input);
        if (player != null) CommonHooks.setCraftingPlayer(null);

        // Consume one of each ingredient, folding the non-consumed leftovers back into the grid.
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                // The positioned input is trimmed to the recipe's bounding box, so coordinates are
                // shifted back onto the 3x3 grid. With left=1 and top=0, x=0 and y=1 map to slot 1
                // + 1*3 = 4, while the leftover index is 0 + 1*width.
                int slot = x + positioned.left() + (y + positioned.top()) * 3;
                ItemStack left = remaining.get(x + y * input.width());
                // Exactly one item is consumed per used slot, whatever the stack size.
                if (!items.get(slot).isEmpty()) items.get(slot).shrink(1);
                if (!left.isEmpty()) {
                    // A slot emptied by the shrink takes the leftover directly, e.g. the bucket
                    // left after a crafting ingredient is used.
                    if (items.get(slot).isEmpty()) {
                        items.set(slot, left);
                    } else if (ItemStack.isSameItemSameComponents(items.get(slot), left)) {
                        items.get(slot).grow(left.getCount());
                    } else if (player != null && !player.getInventory().add(left)) {
                        // No room in the player's inventory for the leftover — drop it at the player.
                        Block.popResource(player.level(), player.blockPosition(), left);
                    } else if (player == null) {
                        // Without a player the leftover drops above the station.
                        Block.popResource(level, worldPosition.above(), left);
                    }
                }
            }
        }

        // Neighbour access is checked against the crafting player, but the player's own inventory
        // is not drawn from after a craft.
        refill(level, before, player, null);
        // Remember the exact grid that produced this result (newest first, deduping the same result).
        remember(new Pattern(before, result.copy()));
        // Marks the cached result dirty after the consume and refill.
        setChanged();

        // Replicate a crafting-table result take: crafted callback, crafting event, recipe-crafted
        // trigger, and unlocking non-special recipes.
        if (player != null) {
            result.onCraftedBy(player, result.getCount());
            EventHooks.firePlayerCraftingEvent(
                    player, result, new SimpleContainer(used.toArray(ItemStack[]::new)));
            player.triggerRecipeCrafted(recipe.get(), used);
            if (!recipe.get().value().isSpecial()) {
                player.awardRecipes(Collections.singleton(recipe.get()));
            }
        }
        return result;
    }

    private void remember(Pattern pattern) {
        // Deduping looks only at the result's item and components, not count or grid layout. Two
        // different recipes for the same item replace each other.
        memory.removeIf(p -> ItemStack.isSameItemSameComponents(p.result(), pattern.result()));
        memory.addFirst(pattern);
        while (memory.size() > MEMORY) memory.removeLast();
    }

    /**
     * Top the grid up to the given pattern: tools -> nearby inventories -> the given player's
     * inventory. The player is also checked for permission to take from nearby inventories.
     */
    public void refill(ServerLevel level, List<ItemStack> wanted, @Nullable Player player) {
        refill(level, wanted, player, player);
    }

    /**
     * Fills the empty grid slots that should hold these items, from the tool slots, then
     * neighbouring inventories (checked against {@code crafter}), then {@code inventory}'s items.
     */
    private void refill(ServerLevel level, List<ItemStack> wanted, @Nullable Player crafter, @Nullable Player inventory) {
        for (int slot = 0; slot < GRID; slot++) {
            ItemStack want = wanted.get(slot);
            // Only slots that are empty and should hold something are filled. A slot still holding
            // items, including a mismatched leftover, is skipped.
            if (want.isEmpty() || !items.get(slot).isEmpty()) continue;
            ItemStack got = takeFromTools(want);
            // Sources are tried in order, and the first that yields one item wins.
            if (got.isEmpty()) got = takeFromNeighbours(level, want, crafter);
            if (got.isEmpty() && inventory != null) got = takeFromPlayer(inventory, want);
            if (!got.isEmpty()) items.set(slot, got);
        }
        setChanged();
    }

    /**
     * Empties the grid (returning its items to the tool slots / a player / the world), then fills it
     * with the remembered recipe at {@code index} (0 = newest). Returns false for an index with no
     * remembered recipe.
     */
    public boolean recall(ServerLevel level, int index, @Nullable Player player) {
        // An index past the remembered list leaves the grid untouched.
        if (index < 0 || index >= memory.size()) return false;
        Pattern pattern = memory.get(index);
        for (int slot = 0; slot < GRID; slot++) {
            ItemStack held = items.get(slot);
            if (held.isEmpty()) continue;
            items.set(slot, ItemStack.EMPTY);
            ItemStack rest = stowInTools(held);
            // Items that don't fit in the tools go to the player, dropping at the player if their
            // inventory is full. Without a player they drop above the station.
            if (!rest.isEmpty() && player != null && !player.getInventory().add(rest)) {
                Block.popResource(player.level(), player.blockPosition(), rest);
            } else if (!rest.isEmpty()) {
                Block.popResource(level, worldPosition.above(), rest);
            }
        }
        refill(level, pattern.grid(), player);
        return true;
    }

    /** Takes one matching item out of the station's own tool slots. */
    private ItemStack takeFromTools(ItemStack want) {
        for (int i = GRID; i < SIZE; i++) {
            ItemStack stock = items.get(i);
            // split(1) takes the item straight out of the tool slot's stack. An empty tool slot
            // never matches, because want is non-empty here.
            if (ItemStack.isSameItemSameComponents(stock, want)) return stock.split(1);
        }
        return ItemStack.EMPTY;
    }

    /** Puts as much of a stack as fits into the station's tool slots; the unstowed remainder comes back. */
    private ItemStack stowInTools(ItemStack stack) {
        for (int i = GRID; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack stock = items.get(i);
            if (stock.isEmpty()) {
                // The whole remaining stack object is placed in the first empty tool slot.
                items.set(i, stack);
                return ItemStack.EMPTY;
            } else if (ItemStack.isSameItemSameComponents(stock, stack) && stock.getCount() < stock.getMaxStackSize()) {
                int canMove = Math.min(stack.getCount(), stock.getMaxStackSize() - stock.getCount());
                stock.grow(canMove);
                stack.shrink(canMove);
            }
        }
        return stack;
    }

    /** Takes one matching item out of any neighbouring inventory, via the item capability. */
    private ItemStack takeFromNeighbours(ServerLevel level, ItemStack want, @Nullable Player crafter) {
        ItemResource resource = ItemResource.of(want);
        for (Direction side : Direction.values()) {
            BlockPos at = worldPosition.relative(side);
            // Don't pull items out of another crafting station.
            if (level.getBlockEntity(at) instanceof CraftingStationBlockEntity) continue;
            // A crafting player must be allowed to interact and build at the neighbour.
            if (crafter != null && !(level.mayInteract(crafter, at) && crafter.mayBuild())) continue;
            ResourceHandler<ItemResource> handler =
                    level.getCapability(Capabilities.Item.BLOCK, at, side.getOpposite());
            if (handler == null) continue;
            try (Transaction tx = Transaction.openRoot()) {
                // The extraction is committed only when exactly one item came out. Otherwise the
                // transaction closes uncommitted and nothing is taken.
                if (handler.extract(resource, 1, tx) == 1) {
                    tx.commit();
                    return want.copyWithCount(1);
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /** Takes one matching item out of a player's inventory. */
    private static ItemStack takeFromPlayer(Player player, ItemStack want) {
        // Armour and offhand slots are not searched.
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (ItemStack.isSameItemSameComponents(stack, want)) return stack.split(1);
        }
        return ItemStack.EMPTY;
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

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
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new CraftingStationMenu(containerId, inventory, this);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Start from an empty list; loadAllItems only sets the slots it finds.
        items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        memory.clear();
        for (int i = 0; i < MEMORY; i++) {
            final int n = i;
            ItemStack result = input.read("memory_result_" + n, ItemStack.CODEC).orElse(ItemStack.EMPTY);
            // Memory is saved contiguously, newest first, so the first missing result ends the
            // list.
            if (result.isEmpty()) break;
            var grid = new ArrayList<ItemStack>();
            for (int s = 0; s < GRID; s++) {
                // Grid slots that were empty are not saved and read back as EMPTY.
                grid.add(input.read("memory_" + n + "_" + s, ItemStack.CODEC).orElse(ItemStack.EMPTY));
            }
            memory.add(new Pattern(grid, result));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        for (int i = 0; i < memory.size(); i++) {
            Pattern pattern = memory.get(i);
            output.store("memory_result_" + i, ItemStack.CODEC, pattern.result());
            for (int s = 0; s < GRID; s++) {
                // Empty pattern slots are omitted; loading fills them back in as EMPTY.
                if (!pattern.grid().get(s).isEmpty()) {
                    output.store("memory_" + i + "_" + s, ItemStack.CODEC, pattern.grid().get(s));
                }
            }
        }
    }
}
