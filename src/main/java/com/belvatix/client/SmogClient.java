package com.belvatix.client;

import com.belvatix.LowDetail;
import com.belvatix.pollution.Pollution;
import com.belvatix.pollution.SmogNet;

import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side smog feel. Each snapshot sets the strength TARGET; we ease
 * toward it. The fog colour is pulled toward a smog tint and the fog
 * planes are pulled in. Both are skipped while the camera is inside a
 * fluid, and the effect eases in and out.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class SmogClient {

    // Cool sepia-grey.
    private static final float SMOG_RED = 0.42f;
    private static final float SMOG_GREEN = 0.38f;
    private static final float SMOG_BLUE = 0.30f;
    // Far plane at full smog.
    private static final float CLOSEST = 0.2f;
    // Per-frame ease factor.
    private static final float FADE = 0.02f;

    private static float target;
    private static float shown;

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        SmogNet.SMOG.onClient(smog -> target = Pollution.smogStrength(smog.amount()));
    }

    @SubscribeEvent
    static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Reset both so the next world does not fade out of the old world's smog.
        target = 0f;
        shown = 0f;
    }

    @SubscribeEvent
    static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // Eases 2% of the remaining gap per fog-colour event, e.g. target 1 from 0 gives 0.02,
        // then 0.0396. This runs before the early returns, so easing continues inside fluids, and
        // onRenderFog reads the value set here.
        shown += (target - shown) * FADE;
        // Below 1% the effect is treated as gone, so a faded-out smog costs nothing.
        if (shown < 0.01f) {
            return;
        }
        if (event.getCamera().getFluidInCamera() != FogType.NONE) {
            return;
        }
        // The tint is capped at 80%, so even full smog keeps a fifth of the vanilla colour.
        float c = shown * 0.80f;
        event.setRed(event.getRed() + (SMOG_RED - event.getRed()) * c);
        event.setGreen(event.getGreen() + (SMOG_GREEN - event.getGreen()) * c);
        event.setBlue(event.getBlue() + (SMOG_BLUE - event.getBlue()) * c);
    }

    @SubscribeEvent
    static void onRenderFog(ViewportEvent.RenderFog event) {
        if (shown < 0.01f || event.getType() != FogType.NONE || LowDetail.on()) {
            return;
        }
        // Far-plane scale runs from 1 at no smog to CLOSEST at full; shown 0.5 gives 0.6.
        event.scaleFarPlaneDistance(1f - (1f - CLOSEST) * shown);
        // The near plane shrinks to 0.2 at full smog.
        event.scaleNearPlaneDistance(1f - 0.8f * shown);
    }

    private SmogClient() {
    }
}
