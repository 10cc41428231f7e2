package com.belvatix.client.guide;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** The key that opens the Codex on its Map page. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class CodexMapKey {
    static final KeyMapping.Category CATEGORY = new KeyMapping.Category(Identifier.fromNamespaceAndPath(
            "belvatix", "belvatix"));

    /** Unbound by default when xaeroworldmap or ftbchunks is loaded. */
    public static final KeyMapping OPEN_MAP = new KeyMapping("key.belvatix.codex_map", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYBOARD,
            loaded("xaeroworldmap", "ftbchunks") ? InputConstants.UNKNOWN.getValue() : 16,
            CATEGORY);

    /** True if any of the listed mod ids is loaded. */
    public static boolean loaded(String... modIds) {
        for (String modId : modIds) {
            if (ModList.get().isLoaded(modId)) {
                return true;
            }
        }
        return false;
    }

    private CodexMapKey() {}

    @SubscribeEvent
    static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // The category goes in before the key that names it.
        event.registerCategory(CATEGORY);
        event.register(OPEN_MAP);
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Drains every queued press each tick. Presses made outside a world or while a screen is
        // open are dropped, not held for later.
        while (OPEN_MAP.consumeClick()) {
            // Only in a world and with no other screen open.
            if (mc.player != null && mc.gui.screen() == null) {
                mc.gui.setScreen(GuideScreen.onMap());
            }
        }
    }
}
