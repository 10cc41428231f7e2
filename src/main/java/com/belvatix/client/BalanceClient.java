package com.belvatix.client;

import com.belvatix.api.TechyBalance;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** Keeps the client's view of the mod balance honest in multiplayer. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class BalanceClient {
    /**
     * No instances; only the static event handler is used.
     */
    private BalanceClient() {}

    // With an integrated server the client shares its process and settings, so the reset
    // to the defaults only runs when leaving a remote server.
    @SubscribeEvent
    static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // A null singleplayer server means the session was on a remote server.
        if (Minecraft.getInstance().getSingleplayerServer() == null) {
            TechyBalance.set(TechyBalance.DEFAULTS);
        }
    }
}
