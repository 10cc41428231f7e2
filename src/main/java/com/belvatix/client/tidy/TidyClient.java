/*
 * Handles two container-screen actions on the client: a sort key and a Shift-drag with mouse
 * button 1 that shift-clicks each slot the cursor passes over. Mouse and key presses on container
 * screens go first to trySort, which sends a SortRequest and cancels the event only when it acts.
 * Otherwise a mouse press goes to startSweep. The stroke state is split between the shared
 * SweepTracker and sweepScreen, the screen the stroke began on. A press begins it, drag events
 * turn cursor positions into quick-move clicks through slotAt, and releasing button 1 or closing a
 * screen ends it. Both actions are switched by settings in the tidy file, which is registered at
 * client setup.
 */
package com.belvatix.client.tidy;

import com.mojang.blaze3d.platform.InputConstants;
import com.belvatix.lib.integration.Integrations;
import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;
import com.belvatix.tidy.SortRequest;
import com.belvatix.tidy.SweepTracker;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** The sort button and the Shift-drag stack sweep, client side. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class TidyClient {

    /** The sort key, the middle mouse button by default. */
    public static final KeyMapping SORT = new KeyMapping("key.belvatix.sort_container", KeyConflictContext.GUI, InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, KeyMapping.Category.INVENTORY);

    /**
     * One builder collects both settings below, each through its comment(...).bool(...) call. FILE
     * is built only after them because static fields initialise in the order they are written.
     */
    static final SettingsFile.Builder BUILDER = SettingsFile.builder("belvatix", "tidy", Scope.CLIENT)
            .fileName("belvatix/tidy.toml")
            .header("Tidying containers: the sort key (Controls, Inventory) and Shift-dragging over slots.").version(1);

    static final Setting<Boolean> SORTING = BUILDER.comment("The sort key sorts the container (or your inventory) under the cursor.")
            .bool("containerSorting", true);
    static final Setting<Boolean> SWEEPING = BUILDER.comment("Holding Shift and dragging over slots moves each one, as a shift-click would.", "Steps aside for Mouse Tweaks, which does the same (integrations.toml otherFeatures \"sweepMove=ON\" keeps it).")
            .bool("sweepMoving", true);
    static final SettingsFile FILE = BUILDER.build();

    /**
     * One tracker serves every screen. sweepScreen holds the screen that started the current
     * stroke, so drags arriving from any other screen are ignored.
     */
    private static final SweepTracker SWEEP = new SweepTracker();
    private static @Nullable Screen sweepScreen;

    private TidyClient() {}

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Registration runs on the main thread through enqueueWork. It is skipped when a file with
        // this id is already registered, so a repeated setup never registers it twice.
        event.enqueueWork(() -> {
            if (Settings.file(FILE.id()) == null) Settings.register(FILE);
        });
    }

    @SubscribeEvent
    static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(SORT);
    }

    @SubscribeEvent
    static void onPress(ScreenEvent.MouseButtonPressed.Pre event) {
        // The sort check runs first, and the press is cancelled only when a request was actually
        // sent. In every other case the press goes on to startSweep, which also clears any earlier
        // stroke.
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        if (SORT.matchesMouse(event.getMouseButtonEvent()) && trySort(screen, event.getMouseX(), event.getMouseY())) {
            event.setCanceled(true);
            return;
        }
        startSweep(screen, event);
    }

    @SubscribeEvent
    static void onKey(ScreenEvent.KeyPressed.Pre event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen) || !SORT.matches(event.getKeyEvent())) return;
        // While a text field has focus, the key is left to the field so that typing never triggers
        // a sort.
        if (screen.getFocused() instanceof EditBox) return;
        Minecraft mc = Minecraft.getInstance();
        // Key events carry no cursor position, so the current scaled mouse position is read to
        // find what lies under the cursor.
        if (trySort(screen, mc.mouseHandler.getScaledXPos(mc.getWindow()), mc.mouseHandler.getScaledYPos(mc.getWindow()))) event.setCanceled(true);
    }

    /** Send a sort request for the screen under the cursor; false leaves the event alone. */
    static boolean trySort(AbstractContainerScreen<?> screen, double mx, double my) {
        Minecraft mc = Minecraft.getInstance();
        // Every false return leaves the click or key to the screen's normal handling. The creative
        // inventory screen is never sorted.
        if (mc.player == null || !SORTING.get() || screen instanceof CreativeModeInventoryScreen) return false;
        if (!screen.getMenu().getCarried().isEmpty()) return false;      // holding an item on the cursor
        // Creative over a slot still picks a copy. Over empty space it sorts.
        Slot slot = slotAt(screen, mx, my);
        if (slot != null && mc.player.hasInfiniteMaterials()) return false;
        // Over your inventory it sorts your inventory; over anything else, the open menu, server side.
        boolean playerInventory = screen.getMenu() instanceof InventoryMenu
                || (slot != null && slot.container instanceof Inventory);
        // The flag is true when the open menu is the player's inventory menu or the hovered slot
        // belongs to an Inventory. For example, in a chest screen it is true over a hotbar slot
        // and false over a chest slot or empty space. containerId ties the request to the menu
        // open on this client.
        SortRequest.SORT.sendToServer(new SortRequest(screen.getMenu().containerId, playerInventory));
        return true;
    }

    static void startSweep(AbstractContainerScreen<?> screen, ScreenEvent.MouseButtonPressed.Pre event) {
        // Any earlier stroke is ended first, so every press clears old state, even one that goes
        // on to start nothing.
        SWEEP.end();
        sweepScreen = null;
        if (event.getButton() != 1 || !event.getMouseButtonEvent().hasShiftDown()) return;
        // Mouse Tweaks does the same stroke. Leave it to do it, except where it steps aside.
        if (!SweepTracker.enabled(SWEEPING.get(), Integrations.mode("sweepMove"), Integrations::isLoaded)) return;
        if (screen instanceof CreativeModeInventoryScreen || !screen.getMenu().getCarried().isEmpty()) return;
        Slot pressed = slotAt(screen, event.getMouseX(), event.getMouseY());
        // The pressed slot's index, or -1 over empty space, is the starting point. A press outside
        // every slot still begins a stroke.
        SWEEP.begin(event.getMouseX(), event.getMouseY(), pressed == null ? -1 : pressed.index);
        sweepScreen = screen;
    }

    @SubscribeEvent
    static void onDrag(ScreenEvent.MouseDragged.Pre event) {
        // Drags count only while a stroke is active and only on the screen that started it.
        if (!SWEEP.active() || event.getScreen() != sweepScreen || !(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        if (event.getMouseButtonEvent().button() != 1) return;
        // Releasing Shift in the middle of a drag ends the stroke.
        if (!event.getMouseButtonEvent().hasShiftDown()) {
            SWEEP.end();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gameMode == null) return;
        // moveTo takes the new cursor position and a lookup from a point to a slot index (-1 for
        // none), and returns the slot indices to act on. Each one receives the same QUICK_MOVE
        // click that a shift-click sends.
        for (int slot : SWEEP.moveTo(event.getMouseX(), event.getMouseY(), (x, y) -> {
            Slot hit = slotAt(screen, x, y);
            return hit == null ? -1 : hit.index;
        })) {
            // The loop stops as soon as something is on the cursor, and skips empty slots so no
            // click is spent on them.
            if (!screen.getMenu().getCarried().isEmpty()) break;
            if (!screen.getMenu().getSlot(slot).hasItem()) continue;
            mc.gameMode.handleContainerInput(screen.getMenu().containerId, slot, 0, ContainerInput.QUICK_MOVE, mc.player);
        }
    }

    @SubscribeEvent
    static void onRelease(ScreenEvent.MouseButtonReleased.Pre event) {
        // Only releasing button 1 ends the stroke; releasing other buttons leaves it running.
        if (event.getButton() == 1) {
            SWEEP.end();
            sweepScreen = null;
        }
    }

    @SubscribeEvent
    static void onClosing(ScreenEvent.Closing event) {
        // Closing any screen clears the stroke, so a later screen never inherits it.
        SWEEP.end();
        sweepScreen = null;
    }

    /** The live slot under the cursor, or null. The hit area is the 16-pixel slot plus a pixel on each side. */
    static @Nullable Slot slotAt(AbstractContainerScreen<?> screen, double mx, double my) {
        // The cursor is made relative to the screen's content origin, because slot.x and slot.y
        // are measured from it. The first active slot whose box holds the point is returned. For
        // example, a slot at x=8 covers relative x from 7 up to, but not including, 25.
        double x = mx - screen.getLeftPos();
        double y = my - screen.getTopPos();
        for (Slot slot : screen.getMenu().slots) {
            // Inactive slots are skipped, so hidden slots never catch the cursor.
            if (!slot.isActive()) continue;
            if (x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) return slot;
        }
        return null;
    }
}
