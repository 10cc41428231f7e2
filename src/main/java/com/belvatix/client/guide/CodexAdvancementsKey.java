package com.belvatix.client.guide;

import com.belvatix.lib.settings.Settings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/** Registers the Codex settings file and, when the setting is on, replaces the vanilla advancements screen with the
 * Codex opened on its Advancements tab, wherever that screen is opened from. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class CodexAdvancementsKey {
    private CodexAdvancementsKey() {}

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Deferred to the main thread. It is skipped when a file with this id is already
        // registered, so a second setup run does not register it twice.
        event.enqueueWork(() -> {
            if (Settings.file(CodexAdvancementsSettings.FILE.id()) == null) {
                Settings.register(CodexAdvancementsSettings.FILE);
            }
        });
    }

    @SubscribeEvent
    static void onScreenOpening(ScreenEvent.Opening event) {
        Screen screen = event.getNewScreen();
        // getClass() rather than instanceof: the vanilla screen only, never a subclass.
        boolean vanilla = screen != null && screen.getClass() == AdvancementsScreen.class;
        if (!vanilla) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // The screen check already passed above, hence true. Being in a world means having both a
        // connection and a player.
        if (CodexAdvancementsSettings.redirect(CodexAdvancementsSettings.IN_CODEX.get(), true,
                mc.getConnection() != null && mc.player != null)) {
            event.setNewScreen(GuideScreen.onAdvancements(event.getCurrentScreen()));
        }
    }
}
