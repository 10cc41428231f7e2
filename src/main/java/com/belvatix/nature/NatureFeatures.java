/*
 * Registers six worldgen feature types in one deferred register under the "belvatix" namespace,
 * each entry pointing at its feature class's static CODEC. The suppliers are only called once
 * register(IEventBus) has attached the register to the mod event bus and the registry event fires.
 */
package com.belvatix.nature;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the codecs of the nature worldgen feature types. */
public final class NatureFeatures {

    /**
     * Each name registered here gets the "belvatix" namespace, so the entry below becomes
     * belvatix:indicator_flowers.
     */
    public static final DeferredRegister<MapCodec<? extends Feature>> FEATURE_TYPES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "belvatix");

    /**
     * The holder is filled in by the registry event, so its value can be read only after register
     * has run.
     */
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<IndicatorFlowersFeature>> INDICATOR_FLOWERS =
            FEATURE_TYPES.register("indicator_flowers", () -> IndicatorFlowersFeature.CODEC);
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<FluidSeepsFeature>> FLUID_SEEPS =
            FEATURE_TYPES.register("fluid_seeps", () -> FluidSeepsFeature.CODEC);
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<MeteoriteFeature>> METEORITE =
            FEATURE_TYPES.register("meteorite", () -> MeteoriteFeature.CODEC);
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<SeaPillarFeature>> SEA_PILLAR =
            FEATURE_TYPES.register("sea_pillar", () -> SeaPillarFeature.CODEC);
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<StrataFeature>> STRATA =
            FEATURE_TYPES.register("strata", () -> StrataFeature.CODEC);
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<WildBeehiveFeature>> WILD_BEEHIVES =
            FEATURE_TYPES.register("wild_beehives", () -> WildBeehiveFeature.CODEC);

    /**
     * Package-private, so it is called from within com.belvatix.nature; without it none of the
     * holders above is ever filled in.
     */
    static void register(IEventBus modEventBus) {
        FEATURE_TYPES.register(modEventBus);
    }

    /**
     * Only static holders, so no instances.
     */
    private NatureFeatures() {}
}
