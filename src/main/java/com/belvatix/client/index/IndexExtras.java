package com.belvatix.client.index;

import com.mojang.blaze3d.platform.InputConstants;
import com.belvatix.automation.AutoCraftingMenu;
import com.belvatix.client.FluidColors;
import com.belvatix.client.depot.DepotClientView;
import com.belvatix.client.lib.ClientOperators;
import com.belvatix.energy.VoltageTier;
import com.belvatix.index.FluidUnits;
import com.belvatix.index.IndexCategory;
import com.belvatix.index.IndexNet;
import com.belvatix.index.IndexRecipe;
import com.belvatix.index.IndexStations;
import com.belvatix.index.IndexTransfer;
import com.belvatix.index.OverlayLayout;
import com.belvatix.index.RecipeAvailability;
import com.belvatix.index.RecipeIndex;
import com.belvatix.index.RecipeInfo;
import com.belvatix.logistics.LogisticsMenu;
import com.belvatix.menu.MachineMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.jspecify.annotations.Nullable;

/**
 * Small extras for the index: key bindings, the cheat give, ghost dragging onto ghost slots,
 * search history, and clipboard copies of recipes.
 *
 * <p>In cheat mode a left press gives a full stack and a right press gives one. With ghost drag
 * on, dragging an item onto a ghost slot sets that slot to one of it. Cheat mode is toggled by a
 * key and only works for operators.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class IndexExtras {

    /** Toggles cheat mode. */
    public static final KeyMapping CHEAT = new KeyMapping("key.belvatix.index_cheat",
            KeyConflictContext.GUI, KeyModifier.CONTROL, InputConstants.Type.KEYBOARD, 18, IndexOverlay.CATEGORY);
    /** Focuses the filter box. */
    public static final KeyMapping FOCUS_SEARCH = new KeyMapping("key.belvatix.index_focus_search",
            KeyConflictContext.GUI, KeyModifier.CONTROL, InputConstants.Type.KEYBOARD,
            9, IndexOverlay.CATEGORY);
    /** Clears the filter box. Unbound by default - pick a key in Controls. */
    public static final KeyMapping CLEAR_SEARCH = new KeyMapping("key.belvatix.index_clear_search",
            KeyConflictContext.GUI, InputConstants.UNKNOWN, IndexOverlay.CATEGORY);
    /** Turns to the pane's previous / next page without touching the scroll wheel. */
    public static final KeyMapping PREVIOUS_PAGE = new KeyMapping("key.belvatix.index_previous_page",
            KeyConflictContext.GUI, InputConstants.Type.KEYBOARD, 75, IndexOverlay.CATEGORY);
    public static final KeyMapping NEXT_PAGE = new KeyMapping("key.belvatix.index_next_page",
            KeyConflictContext.GUI, InputConstants.Type.KEYBOARD, 78, IndexOverlay.CATEGORY);
    /** Steps back in the pane. */
    public static final KeyMapping BACK = new KeyMapping("key.belvatix.index_back",
            KeyConflictContext.GUI, InputConstants.Type.KEYBOARD, 42, IndexOverlay.CATEGORY);
    /** Pins (or unpins) the item under the cursor. */
    public static final KeyMapping PIN = new KeyMapping("key.belvatix.index_pin",
            KeyConflictContext.GUI, InputConstants.Type.KEYBOARD, 19, IndexOverlay.CATEGORY);
    /** The cursor item's recipe plan. */
    public static final KeyMapping PLAN = new KeyMapping("key.belvatix.index_plan",
            KeyConflictContext.GUI, InputConstants.Type.KEYBOARD, 15, IndexOverlay.CATEGORY);
    /** Hides the item under the cursor. */
    public static final KeyMapping HIDE = new KeyMapping("key.belvatix.index_hide",
            KeyConflictContext.GUI, InputConstants.Type.KEYBOARD, 11, IndexOverlay.CATEGORY);
    /** No gui is open here, so plain keys are safe: the world targets the block you look at. */
    public static final KeyMapping RECIPES_WORLD = new KeyMapping("key.belvatix.index_recipes_world",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYBOARD, 21, IndexOverlay.CATEGORY);
    public static final KeyMapping USES_WORLD = new KeyMapping("key.belvatix.index_uses_world",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYBOARD, 24, IndexOverlay.CATEGORY);
    /** Shows the recipe family of the item under the cursor. */
    public static final KeyMapping FAMILY = new KeyMapping("key.belvatix.index_family",
            KeyConflictContext.GUI, InputConstants.Type.KEYBOARD, 10, IndexOverlay.CATEGORY);
    /** Puts the recipe's id on the clipboard - for the wiki, a datapack, or a bug report. */
    public static final KeyMapping COPY_ID = new KeyMapping("key.belvatix.index_copy_id",
            KeyConflictContext.GUI, KeyModifier.CONTROL, InputConstants.Type.KEYBOARD, 6, IndexOverlay.CATEGORY);

    @SubscribeEvent
    static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // A mapping left out of this list is never registered, so it neither appears in Controls
        // nor matches.
        for (KeyMapping key : List.of(CHEAT, FOCUS_SEARCH, CLEAR_SEARCH, PREVIOUS_PAGE, NEXT_PAGE, BACK, COPY_ID, PIN, PLAN, HIDE, FAMILY, RECIPES_WORLD, USES_WORLD)) event.register(key);
    }

    /** True when {@code event} matches {@code key} and the key's modifier is active. */
    static boolean pressed(KeyMapping key, KeyEvent event) {
        // Both checks are needed. The key must match, and the mapping's own modifier must be held
        // in its conflict context. Control is the modifier for CHEAT, FOCUS_SEARCH and COPY_ID.
        return key.matches(event) && key.getKeyModifier().isActive(key.getKeyConflictContext());
    }

    /**
     * Distance in pixels from the press point before a deferred press turns into a ghost drag. It
     * is measured as a straight line, so moving 3 right and 3 down (about 4.24) already counts.
     */
    private static final double DRAG_START = 4;

    /** What the left button went down on; released without movement, it acts exactly as a click. */
    private static ItemStack pressed = ItemStack.EMPTY;
    /**
     * The slot index and button of a deferred press, replayed by act() when the release comes
     * without a drag. pressedRight is always false here, because right presses act at once.
     */
    private static int pressedIndex = -1;
    private static boolean pressedRight;
    /** Set once the drag passes the threshold; from then on the press is a ghost drag. */
    private static boolean draggingItem;
    /**
     * The mouse position of the press; the drag threshold is measured from here.
     */
    private static double pressX, pressY;
    /** Position in the search history while browsing; -1 is the live query. Cleared on screen init. */
    private static int historyAt = -1;
    /** The in-progress query, stashed when history browsing starts, restored on the way back down. */
    private static String draft = "";

    /** Set when a press was consumed, so its release is swallowed too. */
    private static boolean swallowRelease;

    /**
     * A new screen drops any half-finished press, drag, swallowed release or history step, so
     * nothing from the old screen fires on the next release.
     */
    @SubscribeEvent
    static void onInit(ScreenEvent.Init.Post event) {
        pressed = ItemStack.EMPTY;
        draggingItem = false;
        swallowRelease = false;
        historyAt = -1;
        IndexGroupMenu.close();
    }

    static void press(ItemStack stack, int index, boolean right, double mx, double my) {
        // Every press on an entry first commits the current query to history, so the search that
        // led to the click is kept.
        remember(TechyIndexClient.settings().query);
        // The press is deferred when it could turn into a drag (ghost drag on + a target exists).
        if (!right && IndexClientSettings.GHOST_DRAG.get() && hasTargets()) {
            // The choice between click and drag waits for the release; the press point is kept for
            // the threshold.
            pressed = stack; pressedIndex = index; pressedRight = false;
            draggingItem = false; pressX = mx; pressY = my;
            return;
        }
        // Otherwise the press acts at once.
        act(stack, index, right);
    }

    /** What a press does: give the stack in cheat mode, otherwise show its recipes or uses. */
    private static void act(ItemStack stack, int index, boolean right) {
        if (cheating()) {
            // The given stack's count is replaced. A left press gives the item's max stack size
            // (64 for most items) and a right press gives 1.
            ItemStack given = stack.copyWithCount(right ? 1 : stack.getMaxStackSize());
            IndexNet.GIVE.sendToServer(new IndexNet.Give(given));
            return;
        }
        IndexActions.show(stack, right);
    }

    @SubscribeEvent
    static void onDrag(ScreenEvent.MouseDragged.Pre event) {
        // Only a deferred press is tracked; other drags reach the screen untouched.
        if (pressed.isEmpty()) return;
        // Once past the threshold the flag stays set until release, even if the cursor comes back
        // to the press point.
        if (!draggingItem && Math.hypot(event.getMouseX() - pressX, event.getMouseY() - pressY) >= DRAG_START) {
            draggingItem = true;
        }
        event.setCanceled(true);   // never a slot drag - the release does everything
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onRelease(ScreenEvent.MouseButtonReleased.Pre event) {
        // A press consumed elsewhere (group menu, suggestion row, search right-click) swallows
        // exactly one release, then clears the flag. HIGHEST priority cancels it before the screen
        // sees it.
        if (swallowRelease) {
            swallowRelease = false;
            event.setCanceled(true);
            return;
        }
        if (pressed.isEmpty()) return;
        ItemStack stack = pressed;
        // Cleared before acting, so no later release can replay this press.
        pressed = ItemStack.EMPTY;
        if (!draggingItem) {
            act(stack, pressedIndex, pressedRight);   // a press that never moved is just a click
            return;
        }
        draggingItem = false;
        // Ghost drop: set the ghost slot under the cursor to one of the item.
        if (event.getScreen() instanceof AbstractContainerScreen<?> container) {
            // A drop outside every target slot does nothing: the item is neither given nor shown.
            Slot target = targetAt(container, event.getMouseX(), event.getMouseY());
            if (target != null) {
                // Only one item is sent, whatever the dragged stack's count, addressed by menu id
                // and slot index.
                IndexNet.GHOST.sendToServer(new IndexNet.Ghost(
                        container.getMenu().containerId, target.index, stack.copyWithCount(1)));
            }
        }
    }

    /** True when the open gui has any slot a drag would ghost-fill. */
    private static boolean hasTargets() {
        // With no container screen open there is nothing to drop onto, so presses act at once.
        if (!(Minecraft.getInstance().gui.screen() instanceof AbstractContainerScreen<?> container)) return false;
        for (Slot slot : container.getMenu().slots) if (isTarget(container.getMenu(), slot)) return true;
        return false;
    }

    /** Ghost-addressable slots: active ghost slots. */
    public static boolean isTarget(AbstractContainerMenu menu, Slot slot) {
        // Inactive ghost slots neither tint nor accept drops.
        if (!(slot instanceof LogisticsMenu.Ghost) || !slot.isActive()) return false;
        // The auto-crafter's slot at (67, 35) is excluded.
        return !(menu instanceof AutoCraftingMenu) || slot.x != 67 || slot.y != 35;
    }

    private static @Nullable Slot targetAt(AbstractContainerScreen<?> container, double mx, double my) {
        for (Slot slot : container.getMenu().slots) {
            if (!isTarget(container.getMenu(), slot)) continue;
            int x = container.getLeftPos() + slot.x;
            int y = container.getTopPos() + slot.y;
            // The hit box reaches one pixel past the 16-pixel slot face on each side. For a slot
            // at screen x=100, cursor x from 99 up to but not including 117 counts.
            if (mx >= x - 1 && my >= y - 1 && mx < x + 17 && my < y + 17) return slot;
        }
        return null;
    }

    /**
     * Both the setting and operator status are needed, and operator status is read on every call.
     * A player who loses operator stops cheating while the setting stays on.
     */
    static boolean cheating() {
        Minecraft mc = Minecraft.getInstance();
        return IndexClientSettings.CHEAT_MODE.get() && ClientOperators.isOperator(mc);
    }

    private static void toggleCheat() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // A non-operator gets a message, and the setting is left as it is.
        if (!ClientOperators.isOperator(mc)) {
            mc.player.sendOverlayMessage(Component.translatable("index.belvatix.cheat_not_operator"));
            return;
        }
        boolean on = !IndexClientSettings.CHEAT_MODE.get();
        TechyIndexClient.save();
        IndexClientSettings.CHEAT_MODE.set(on);
        mc.player.sendOverlayMessage(Component.translatable(
                on ? "index.belvatix.cheat_on" : "index.belvatix.cheat_off"));
    }

    /** True while a ghost-drag is in progress. */
    static boolean draggingItem() {
        // Both must hold: the drag passed the threshold and the press is still pending.
        return draggingItem && !pressed.isEmpty();
    }

    /** The pane outline colour in cheat mode (ARGB). */
    static final int CHEAT_EDGE = 0xFFE04040;
    /** The ghost-drag tints: target slots green, the one under the item brighter (ARGB). */
    static final int TARGET = 0x6040E060;
    /**
     * The same colour as TARGET with a higher alpha (0xA0 against 0x60).
     */
    static final int TARGET_OVER = 0xA040E060;
    /** Tint for missing ingredients (ARGB). */
    static final int MISSING = 0x80FF3030;

    /** Outlines the pane in the cheat colour while cheat mode is on. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    static void onRenderEdge(ScreenEvent.Render.Foreground event) {
        // Drawn one pixel outside the frame on every side, so the outline does not cover the
        // pane's contents.
        if (!IndexOverlay.on(event.getScreen()) || !cheating()) return;
        OverlayLayout.Rect frame = IndexOverlay.pane().frame();
        event.getGuiGraphics().outline(frame.x() - 1, frame.y() - 1, frame.width() + 2, frame.height() + 2, CHEAT_EDGE);
    }

    /** Tints ghost targets green; the one under the cursor brighter. The item follows. */
    @SubscribeEvent(priority = EventPriority.LOW)
    static void onRender(ScreenEvent.Render.Post event) {
        if (!IndexOverlay.on(event.getScreen())) return;
        GuiGraphicsExtractor graphics = event.getGuiGraphics();
        // Tints only during a real drag; a press still under the threshold draws nothing.
        if (pressed.isEmpty() || !draggingItem) return;
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> container)) return;
        Slot over = targetAt(container, event.getMouseX(), event.getMouseY());
        for (Slot slot : container.getMenu().slots) {
            if (!isTarget(container.getMenu(), slot)) continue;
            int x = container.getLeftPos() + slot.x;
            int y = container.getTopPos() + slot.y;
            // The tint covers the 16-pixel slot face, one pixel inside the hit box of targetAt on
            // each side.
            graphics.fill(x, y, x + 16, y + 16, slot == over ? TARGET_OVER : TARGET);
        }
        // Centred on the cursor by half of the 16-pixel icon, and drawn last so it sits over the
        // tints.
        graphics.item(pressed, event.getMouseX() - 8, event.getMouseY() - 8);
    }

    /** Keyboard shortcuts for the overlay and its search box. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onKey(ScreenEvent.KeyPressed.Pre event) {
        // The group menu gets keys before anything else, even on screens without the overlay.
        if (IndexGroupMenu.isOpen() && IndexGroupMenu.key(event.getKeyEvent())) {
            event.setCanceled(true);
            return;
        }
        if (!IndexOverlay.on(event.getScreen())) return;
        KeyEvent key = event.getKeyEvent();
        // Keys must not steal letters from another text box. Typing elsewhere never steers the index.
        EditBox search = IndexOverlay.searchBox();
        // Returning without cancelling leaves the key to the other box.
        if (IndexOverlay.typingElsewhere(event.getScreen())) return;
        // While the search box takes input, no shortcut below runs. Only the keys handled here are
        // cancelled, and every other key goes to the box.
        if (search != null && search.canConsumeInput()) {
            if (key.key() == 43 && IndexSuggest.tab(search)) {
                event.setCanceled(true);   // accept the ghost suffix instead of leaving the box
            } else if (key.key() == 82 || key.key() == 81) {
                browseHistory(search, key.key() == 82);
                event.setCanceled(true);
            } else if (key.key() == 40 || key.key() == 88) {
                // Leaving the box commits its query to history, then unfocuses both the box and
                // the screen.
                remember(search.getValue());
                search.setFocused(false);
                event.getScreen().setFocused(null);
                event.setCanceled(true);
            }
            return;
        }
        if (pressed(CHEAT, key)) {
            toggleCheat();
        } else if (pressed(FOCUS_SEARCH, key)) {
            // Without a search box the key is not cancelled.
            if (search == null) return;
            event.getScreen().setFocused(search);
            search.setFocused(true);
        } else if (pressed(CLEAR_SEARCH, key)) {
            if (search == null) return;
            search.setValue("");
        } else if (pressed(PREVIOUS_PAGE, key) || pressed(NEXT_PAGE, key)) {
            // Next is chosen only when its own mapping matches; otherwise the turn is to the
            // previous page.
            IndexOverlay.turnPage(pressed(NEXT_PAGE, key) ? 1 : -1);
        } else {
            // Keys that match no shortcut pass through uncancelled.
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // The group menu has first claim on any press, and its release is swallowed too.
        if (IndexGroupMenu.click(event.getMouseX(), event.getMouseY())) {
            swallowRelease = true;
            event.setCanceled(true);
            return;
        }
        // The suggest panel claims clicks on its rows first, so a completion pick types and closes in one.
        EditBox typing = IndexOverlay.on(event.getScreen())
                ? IndexOverlay.searchBox() : null;
        // Right presses skip the suggestion panel and fall through to the search-area check below.
        if (typing != null && !MouseButtons.isRight(event.getButton())
                && IndexSuggest.click(typing, event.getMouseX(), event.getMouseY())) {
            swallowRelease = true;
            event.setCanceled(true);
            return;
        }
        // Right-click on the search area clears and focuses the search. The filter area is excluded.
        if (!IndexOverlay.on(event.getScreen()) || !MouseButtons.isRight(event.getButton())) return;
        EditBox search = IndexOverlay.searchBox();
        // A hidden box is left alone, and the click goes on to the screen.
        if (search == null || !search.visible) return;
        if (!IndexOverlay.pane().search().contains(event.getMouseX(), event.getMouseY())
                || IndexOverlay.pane().filter().contains(event.getMouseX(), event.getMouseY())) return;
        search.setValue("");
        event.getScreen().setFocused(search);
        search.setFocused(true);
        swallowRelease = true;
        event.setCanceled(true);
    }

    /** One history step: the previous query, or back down to the draft. */
    private static void browseHistory(EditBox search, boolean older) {
        List<String> history = IndexClientSettings.SEARCH_HISTORY.get();
        // The saved list is cut to the current size setting, so lowering the setting hides older
        // entries at once. A negative size counts as zero, which makes browsing do nothing.
        history = history.subList(0, Math.min(history.size(), Math.max(0, IndexClientSettings.HISTORY_SIZE.get())));
        if (history.isEmpty()) return;
        // Any edit since the last step makes the box the new draft.
        if (historyAt >= 0 && (historyAt >= history.size() || !search.getValue().equals(history.get(historyAt)))) {
            // This also covers a position left beyond the list after the size setting shrank.
            historyAt = -1;
        }
        if (historyAt < 0) draft = search.getValue();   // entering history from a live query
        // Clamped from -1 (the draft) to the oldest entry. With three entries, stepping older from
        // 2 stays at 2, and the return below leaves the box unchanged.
        int at = Math.clamp(historyAt + (older ? 1 : -1), -1, history.size() - 1);
        if (at == historyAt) return;
        historyAt = at;
        search.setValue(at < 0 ? draft : history.get(at));
        search.moveCursorToEnd(false);   // without extending a selection
    }

    /**
     * Records {@code query} at the head of the saved searches: no-op immediate re-stores, exact
     * match, trimmed, size-capped. Drops back to the live end of history.
     */
    static void remember(String query) {
        // Any call, even with a blank query, ends history browsing.
        historyAt = -1;
        String q = query.trim();
        int size = IndexClientSettings.HISTORY_SIZE.get();
        // Blank queries, and a size of zero or less, record nothing.
        if (q.isEmpty() || size <= 0) return;
        List<String> history = new ArrayList<>(IndexClientSettings.SEARCH_HISTORY.get());
        // Repeating the newest entry saves nothing, and an older duplicate moves to the front.
        // With size 3 and [b, a, c], remembering a gives [a, b, c], and remembering d gives [d, b,
        // a].
        if (!history.isEmpty() && history.getFirst().equals(q)) return;
        history.remove(q);
        history.addFirst(q);
        while (history.size() > size) history.removeLast();
        TechyIndexClient.save();
        IndexClientSettings.SEARCH_HISTORY.set(List.copyOf(history));
    }

    /**
     * Adds every recipe of the categories whose stations include {@code stack}'s station item.
     * Deduped by identity against what is already found.
     */
    static void addStationUses(RecipeIndex index, ItemStack stack, List<IndexRecipe> found) {
        if (!IndexClientSettings.STATION_USES.get() || stack.isEmpty()) return;
        // Identity, not equals: two distinct recipes that compare equal are both kept, but one
        // instance is never added twice.
        Set<IndexRecipe> have = Collections.newSetFromMap(
                new IdentityHashMap<>());
        have.addAll(found);
        Item as = IndexStations.stationOf(stack.getItem());
        for (IndexCategory category : index.categories()) {
            boolean runs = false;
            for (ItemStack station : category.stations()) if (station.is(as)) { runs = true; break; }
            if (!runs) continue;
            // add is false for a recipe already present, so found gains no repeats and keeps its
            // order.
            for (IndexRecipe recipe : index.recipes(category)) if (have.add(recipe)) found.add(recipe);
        }
    }

    /** The recipes or uses of the block you are looking at - or of the item in your hand. */
    @SubscribeEvent
    static void onWorldKeys(ClientTickEvent.Post event) {
        // Drain queued clicks so each tick acts at most once.
        boolean recipes = false, uses = false;
        while (RECIPES_WORLD.consumeClick()) recipes = true;
        while (USES_WORLD.consumeClick()) uses = true;
        Minecraft mc = Minecraft.getInstance();
        // Clicks were drained above even when this returns, so presses made behind a screen do not
        // fire later.
        if ((!recipes && !uses) || mc.player == null || mc.level == null || mc.gui.screen() != null
                || !TechyIndexClient.active()) return;
        ItemStack stack = ItemStack.EMPTY;
        // A looked-at block with no item form gives air and falls back to the main-hand item.
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            Item item = mc.level.getBlockState(hit.getBlockPos()).getBlock().asItem();
            if (item != Items.AIR) stack = new ItemStack(item);
        }
        // The hand item is copied at count 1; an empty hand opens nothing. When both keys were
        // pressed in one tick, uses wins.
        if (stack.isEmpty()) stack = mc.player.getMainHandItem().copyWithCount(1);
        if (!stack.isEmpty()) IndexActions.show(stack, uses);
    }

    /**
     * The multi-category overview: every indexed category among {@code types} with recipes,
     * merged into one recipe screen. False when nothing indexes.
     */
    static boolean showTypes(List<RecipeType<?>> types, Component name) {
        RecipeIndex index = TechyIndexClient.recipes();
        // False when no recipe index is loaded.
        if (index == null) return false;
        List<IndexCategory> found = new ArrayList<>();
        for (IndexCategory category : index.categories()) {
            if (types.contains(category.type()) && !index.recipes(category).isEmpty()) found.add(category);
        }
        if (found.isEmpty()) return false;
        // One category is just that category's own screen.
        if (found.size() == 1) {
            IndexCategory category = found.getFirst();
            // A category with no stations passes an empty focus; showCategory then relies on the
            // category icon.
            showCategory(category, category.stations().isEmpty() ? ItemStack.EMPTY : category.stations().getFirst());
            return true;
        }
        List<IndexRecipe> all = new ArrayList<>();
        for (IndexCategory category : found) all.addAll(index.recipes(category));
        IndexCategory first = found.getFirst();
        // The merged screen focuses the first category's first station, or its icon when it has
        // none.
        ItemStack focus = first.stations().isEmpty() ? first.icon() : first.stations().getFirst();
        IndexNavigation.open(parent -> new IndexRecipeScreen(parent, focus, true, all, name));
        return true;
    }

    /** Opens all of {@code category}'s recipes, unless that screen is already showing. */
    static void showCategory(IndexCategory category, ItemStack focus) {
        RecipeIndex index = TechyIndexClient.recipes();
        if (index == null) return;
        List<IndexRecipe> all = index.recipes(category);
        if (all.isEmpty()) return;
        Screen now = Minecraft.getInstance().gui.screen();
        // Opening the category already shown is skipped, so no second copy of the screen stacks
        // up.
        if (now instanceof IndexRecipeScreen shown && shown.isAllOf(category)) return; // already there
        IndexNavigation.open(parent -> IndexRecipeScreen.allOf(parent, category,
                category.icon().isEmpty() ? focus : category.icon(), all));
    }

    /** The depot's stacks, each capped in count, cached on the view's change version. */
    private static List<ItemStack> depotStacks = List.of();
    /**
     * Starts at -1, so the first call rebuilds unless the view's version is also -1.
     */
    private static long depotVersion = -1;

    private static List<ItemStack> depotHeld() {
        long version = DepotClientView.version();
        if (version != depotVersion) {
            depotVersion = version;
            List<ItemStack> stacks = new ArrayList<>();
            for (DepotClientView.Shown shown : DepotClientView.items()) {
                long live = shown.entry().live();
                // Counts are capped at 1,048,576 before narrowing to int, so a larger live count
                // never wraps. Entries with zero or negative live counts are skipped.
                if (live > 0) stacks.add(shown.entry().item().copyWithCount((int) Math.min(live, 1_048_576)));
            }
            // The cached list is unmodifiable and shared by every caller until the version
            // changes.
            depotStacks = List.copyOf(stacks);
        }
        return depotStacks;
    }

    /**
     * What the player holds, for availability: main inventory, and - in a container screen other
     * than the creative one - whatever is loose on the open menu's slots, plus depot stock on grids
     * that draw from it.
     */
    static List<ItemStack> have(@Nullable Screen root) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return List.of();
        List<ItemStack> have = new ArrayList<>();
        Inventory inventory = mc.player.getInventory();
        // Hotbar + main only - armor and offhand are gear, not lendable materials.
        for (int i = 0; i < 36; i++) have.add(inventory.getItem(i));
        if (root instanceof AbstractContainerScreen<?> container && !(root instanceof CreativeModeInventoryScreen)) {
            // Loose items on the open menu's slots, by slot validity rather than the menu class.
            // Ghost, result and output slots never count.
            for (Slot slot : container.getMenu().slots) {
                // Player-inventory slots were counted above, so they are skipped here to avoid
                // counting them twice.
                if (slot.container == inventory || slot instanceof LogisticsMenu.Ghost
                        || slot instanceof ResultSlot || MachineMenu.isOutput(slot) || !slot.hasItem()) continue;
                // Slots that refuse their own item are not spendable.
                if (slot.mayPlace(slot.getItem())) have.add(slot.getItem());
            }
            // Depot stock counts on menus that collect from it.
            if (container.getMenu() instanceof IndexTransfer.GridSource) have.addAll(depotHeld());
        }
        // Inventory and slot stacks are added as they are, not copied.
        return have;
    }

    /**
     * Rows shown in the missing tooltip; the rest collapse into one line. With 8 missing, 5 rows
     * show and the last line counts 3.
     */
    static final int MISSING_LINES = 5;
    /**
     * Search effort per missing ingredient: a rank with many recipes must not block the frame.
     * A rank truncated here can only undercount - the worst a capped answer shows is a missing
     * item you could technically make, never one you cannot.
     */
    static final int CAN_MAKE_RECIPES = 32;

    /**
     * The missing items you could still make from what you hold, among the first
     * {@value MISSING_LINES} rows. The green "can make" appended to the matching red rows.
     */
    static Set<Item> canMake(List<RecipeAvailability.Missing> missing, List<ItemStack> held) {
        RecipeIndex index = TechyIndexClient.recipes();
        if (index == null || missing.isEmpty()) return Set.of();
        // Item kinds held, computed once for the cheap pre-check on every way.
        Set<Item> kinds = RecipeAvailability.kinds(held);
        Set<Item> out = new HashSet<>();
        for (int i = 0; i < missing.size() && i < MISSING_LINES; i++) {
            Item item = missing.get(i).item().getItem();
            // Only the first CAN_MAKE_RECIPES ways are checked per row.
            List<IndexRecipe> ways = index.recipesFor(item);
            for (int r = 0; r < ways.size() && r < CAN_MAKE_RECIPES; r++) {
                IndexRecipe way = ways.get(r);
                // The kind check runs first; the full count check runs only when it passes. One
                // makeable way is enough.
                if (RecipeAvailability.mayBeMakeable(way, kinds, true)
                        && RecipeAvailability.check(way, held, true).makeable()) {
                    out.add(item);
                    break;
                }
            }
        }
        return out;
    }

    /** The missing-ingredient tooltip lines. */
    static List<Component> missingNames(List<RecipeAvailability.Missing> missing) {
        return missingNames(missing, Set.of());
    }

    static List<Component> missingNames(List<RecipeAvailability.Missing> missing, Set<Item> canMake) {
        List<Component> names = new ArrayList<>();
        for (int i = 0; i < missing.size() && i < MISSING_LINES; i++) {
            RecipeAvailability.Missing m = missing.get(i);
            names.add(Component.translatable("index.belvatix.missing_line",
                    m.item().getHoverName(), m.count()).withStyle(IndexColors.badText()));
            if (canMake.contains(m.item().getItem())) {
                // The can-make note is appended to the row just added, replacing it in place.
                names.set(names.size() - 1, names.getLast().copy().append(
                        Component.translatable("index.belvatix.missing_can_make")
                                .withStyle(IndexColors.goodText())));
            }
        }
        if (missing.size() > MISSING_LINES) names.add(Component.translatable(
                "index.belvatix.missing_more", missing.size() - MISSING_LINES).withStyle(IndexColors.badText()));
        return names;
    }

    /** Places {@code recipe}'s id on the clipboard, for a wiki link, a datapack override, or a bug report. */
    static void copyId(IndexRecipe recipe) {
        Minecraft mc = Minecraft.getInstance();
        mc.keyboardHandler.setClipboard(recipe.id().toString());
        if (mc.player != null) mc.player.sendOverlayMessage(
                Component.translatable("index.belvatix.copied_id", recipe.id().toString()));
    }

    /**
     * Places {@code recipe} on the clipboard as text - what it makes, what it takes, what it
     * runs at.
     */
    static void copyText(IndexRecipe recipe) {
        StringBuilder text = new StringBuilder();
        text.append(Component.translatable(recipe.category().titleKey()).getString())
                .append(" (").append(recipe.id()).append(")\n");
        text.append(I18n.get("index.belvatix.copy_makes")).append(' ')
                .append(slots(recipe.outputs(), true)).append('\n');
        text.append(I18n.get("index.belvatix.copy_takes")).append(' ')
                .append(slots(recipe.inputs(), false)).append('\n');
        if (!recipe.catalysts().isEmpty()) text.append(I18n.get("index.belvatix.copy_keeps")).append(' ')
                .append(slots(recipe.catalysts(), false)).append('\n');
        List<String> info = new ArrayList<>();
        if (recipe.duration() > 0) info.add(I18n.get("index.belvatix.info_time",
                String.format(Locale.ROOT, "%.2f", recipe.duration() / 20.0)));
        VoltageTier tier = RecipeInfo.tier(recipe.euPerTick());
        // Power is printed only when the rate maps to a voltage tier.
        if (tier != null) info.add(I18n.get("index.belvatix.info_power",
                recipe.euPerTick(), IndexRecipeScreen.tierLabel(recipe, tier)));
        if (!info.isEmpty()) text.append(String.join("  ", info)).append('\n');
        Minecraft mc = Minecraft.getInstance();
        // strip drops the trailing newline of the last line.
        mc.keyboardHandler.setClipboard(text.toString().strip());
        if (mc.player != null) mc.player.sendOverlayMessage(
                Component.translatable("index.belvatix.copied_text"));
    }

    /**
     * One side as prose: names with counts, the first item of each slot, fluid amounts, and
     * percentages for anything uncertain.
     */
    static String slots(List<IndexRecipe.Slot> slots, boolean chances) {
        List<String> parts = new ArrayList<>();
        for (IndexRecipe.Slot slot : slots) {
            String part;
            if (slot.fluid() != null) {
                part = FluidUnits.amount(slot.amount(), IndexClientSettings.FLUID_BUCKETS.get())
                        + " " + FluidColors.name(slot.fluid()).getString();
            } else if (slot.items().isEmpty()) {
                // Item slots with no choices are left out entirely.
                continue;
            } else {
                ItemStack first = slot.items().getFirst();
                part = first.getCount() + "× " + first.getHoverName().getString();
                if (slot.items().size() > 1) part += " " + I18n.get("index.belvatix.copy_others",
                        slot.items().size() - 1);
            }
            // Only outputs show chances, and only below 1. A chance of 0.255 prints 26%.
            if (chances && slot.chance() < 1) part += " (" + Math.round(slot.chance() * 100) + "%)";
            parts.add(part);
        }
        // An empty side prints as "-".
        return parts.isEmpty() ? "-" : String.join(", ", parts);
    }

    /** One pass over the creative category tabs: item to the names of the tabs carrying it. */
    static Function<ItemStack, String> tabNames() {
        Map<Item, StringBuilder> names = new IdentityHashMap<>();
        for (CreativeModeTab tab : CreativeModeTabs.tabs()) {
            // Only category tabs count, so search, hotbar and inventory tabs add no names.
            if (tab.getType() != CreativeModeTab.Type.CATEGORY) continue;
            String name = tab.getDisplayName().getString();
            for (ItemStack stack : tab.getDisplayItems()) {
                StringBuilder sb = names.computeIfAbsent(stack.getItem(), i -> new StringBuilder());
                // Each tab name is added once per item, even if the tab lists the item twice.
                // Every name ends with a newline.
                if (sb.indexOf(name + "\n") < 0) sb.append(name).append('\n');
            }
        }
        // The map is built once, here; the returned function only reads it. Items on no tab give
        // an empty string.
        return stack -> {
            StringBuilder sb = names.get(stack.getItem());
            return sb == null ? "" : sb.toString();
        };
    }

    private IndexExtras() {}
}
