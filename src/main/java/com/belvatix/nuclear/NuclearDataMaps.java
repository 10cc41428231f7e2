package com.belvatix.nuclear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.lib.util.SafeCodecs;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.jspecify.annotations.Nullable;

/** Reactor fuels, as data maps on items and fluids. */
public final class NuclearDataMaps {

    /** A fuel pebble: how much heat it gives each tick, how long the charge lasts, and what's left. */
    public record PebbleFuel(int heatPerTick, int ticks, Item depleted) {
        /**
         * POSITIVE_INT rejects zero and negative values, so a loaded entry always has heat and
         * duration of at least 1. The depleted item is named by registry id.
         */
        public static final Codec<PebbleFuel> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ExtraCodecs.POSITIVE_INT.fieldOf("heat_per_tick").forGetter(PebbleFuel::heatPerTick),
                ExtraCodecs.POSITIVE_INT.fieldOf("ticks").forGetter(PebbleFuel::ticks),
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("depleted")
                        .forGetter(PebbleFuel::depleted)
        ).apply(instance, PebbleFuel::new));

    }

    /** A fuel salt: its heat in HU per millibucket, and the fluid it leaves once spent. */
    public record SaltFuel(int heatPerMb, Fluid spent) {
        public static final Codec<SaltFuel> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ExtraCodecs.POSITIVE_INT.fieldOf("heat_per_mb").forGetter(SaltFuel::heatPerMb),
                SafeCodecs.FLUID.fieldOf("spent").forGetter(SaltFuel::spent)
        ).apply(instance, SaltFuel::new));
    }

    /**
     * Synced to clients. With false, a client that lacks this map can still join.
     */
    public static final DataMapType<Item, PebbleFuel> PEBBLE_FUELS = DataMapType.builder(
            id("pebble_fuels"), Registries.ITEM, PebbleFuel.CODEC)
            .synced(PebbleFuel.CODEC, false)
            .build();

    public static final DataMapType<Fluid, SaltFuel> SALT_FUELS = DataMapType.builder(
            id("salt_fuels"), Registries.FLUID, SaltFuel.CODEC)
            .synced(SaltFuel.CODEC, false)
            .build();

    /**
     * Added as a listener by NuclearBlocks.register.
     */
    static void register(RegisterDataMapTypesEvent event) {
        event.register(PEBBLE_FUELS);
        event.register(SALT_FUELS);
    }

    /** What a pebble of this item gives the reactor, or null when it won't burn. */
    public static @Nullable PebbleFuel pebbleFuel(Item item) {
        // getData returns null when the item has no entry.
        return BuiltInRegistries.ITEM.wrapAsHolder(item).getData(PEBBLE_FUELS);
    }

    /** What a fuel salt gives the reactor, or null when it won't burn; flowing fluids count as their source. */
    public static @Nullable SaltFuel saltFuel(Fluid fluid) {
        // Flowing and source variants share one data map entry, so only the source fluid needs
        // one.
        Fluid source = fluid instanceof FlowingFluid flowing ? flowing.getSource() : fluid;
        return source.builtInRegistryHolder().getData(SALT_FUELS);
    }

    /**
     * Uses the same namespace as the deferred registers in NuclearBlocks.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("belvatix", path);
    }

    private NuclearDataMaps() {
    }
}
