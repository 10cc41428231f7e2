/*
 * Cycles the area-mining mode from the client while the main-hand item is in the AREA_TOOLS tag.
 * Each request goes to the server as a signed step through AreaMining.CYCLE. The keybind is
 * registered at startup and its queued presses are drained on every client tick; shift+scroll
 * sends steps as they happen.
 */
package com.belvatix.client.qol;

import com.mojang.blaze3d.platform.InputConstants;
import com.belvatix.qol.AreaMining;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/** Client half of the area-mining feature: the cycle keybind (unbound by
 *  default) and the shift+scroll cycle. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class AreaModeClient {
    private static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
            Identifier.fromNamespaceAndPath("belvatix", "belvatix"));

    public static final KeyMapping KEY = new KeyMapping(
            "key.belvatix.area_mode", InputConstants.UNKNOWN.getValue(), CATEGORY);

    @SubscribeEvent
    static void onRegisterKeys(final RegisterKeyMappingsEvent event) {
        event.register(KEY);
    }

    @SubscribeEvent
    static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        // Drains every queued press so each press sends one step; presses made without an area
        // tool in hand are still consumed and dropped.
        while (KEY.consumeClick()) {
            if (mc.player != null && mc.player.getMainHandItem().is(AreaMining.AREA_TOOLS)) {
                AreaMining.CYCLE.sendToServer(1);
            }
        }
    }

    @SubscribeEvent
    static void onScroll(final InputEvent.MouseScrollingEvent event) {
        final Minecraft mc = Minecraft.getInstance();
        // Only in-world with no screen open and while sneaking, so ordinary scrolling is
        // untouched.
        if (mc.player == null || mc.gui.screen() != null || !mc.player.isShiftKeyDown()) return;
        if (event.getScrollDeltaY() == 0.0) return;
        if (!mc.player.getMainHandItem().is(AreaMining.AREA_TOOLS)) return;
        // Scrolling down (negative delta, e.g. -1.0) sends +1; scrolling up sends -1.
        AreaMining.CYCLE.sendToServer(event.getScrollDeltaY() < 0 ? 1 : -1);
        // Cancelling keeps the consumed scroll from also being handled as usual.
        event.setCanceled(true);
    }

    private AreaModeClient() {}
}
