/*
 * Declares a deferred register of world-generation feature codecs under the belvatix namespace and
 * binds the vein grid, small ores and stone body codecs to it. The register call attaches that
 * register to the mod event bus; until the registry event fires, the three holders resolve to
 * nothing.
 */
package com.belvatix.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModFeatures {
    private ModFeatures() {}

    /**
     * Feature types register under the belvatix namespace, giving ids belvatix:vein_grid,
     * belvatix:small_ores and belvatix:stone_body.
     */
    public static final DeferredRegister<MapCodec<? extends Feature>> FEATURE_TYPES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "belvatix");

    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<VeinGridFeature>> VEIN_GRID =
            FEATURE_TYPES.register("vein_grid", () -> VeinGridFeature.CODEC);

    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<SmallOresFeature>> SMALL_ORES =
            FEATURE_TYPES.register("small_ores", () -> SmallOresFeature.CODEC);

    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<StoneBodyFeature>> STONE_BODY =
            FEATURE_TYPES.register("stone_body", () -> StoneBodyFeature.CODEC);

    /**
     * Needs the mod event bus during mod construction, before registries are built; if it is
     * skipped, none of the three feature types exists.
     */
    public static void register(IEventBus modEventBus) {
        FEATURE_TYPES.register(modEventBus);
    }
}
