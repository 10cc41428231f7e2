package com.belvatix.refining;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.jspecify.annotations.Nullable;

/**
 * Data maps of the refining layer: today the neutron source strength of an
 * item.
 */
public final class RefiningDataMaps {
	/** A neutron source: its strength in MeV per tick and how many ticks it
	 * lasts. */
	public record NeutronSource(int mevPerTick, int ticks) {
		/**
		 * mev_per_tick must be 1 to 1200 and ticks at least 1. An entry outside these bounds fails
		 * to decode.
		 */
		public static final Codec<NeutronSource> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.intRange(1, 1200).fieldOf("mev_per_tick").forGetter(NeutronSource::mevPerTick),
				ExtraCodecs.POSITIVE_INT.fieldOf("ticks").forGetter(NeutronSource::ticks))
				.apply(i, NeutronSource::new));
	}

	/**
	 * The map is synced with the same codec and is not mandatory, so clients without it can still
	 * connect.
	 */
	public static final DataMapType<Item, NeutronSource> NEUTRON_SOURCES = DataMapType.builder(
			Identifier.fromNamespaceAndPath("belvatix", "neutron_sources"),
			Registries.ITEM, NeutronSource.CODEC)
			.synced(NeutronSource.CODEC, false)
			.build();

	/**
	 * Hooked onto the mod bus by RefiningBlocks.register.
	 */
	static void register(RegisterDataMapTypesEvent event) {
		event.register(NEUTRON_SOURCES);
	}

	/** The item's neutron source data, or null if it has none. */
	public static @Nullable NeutronSource neutronSource(Item item) {
		// Returns null for an item with no entry, and also until data maps have loaded or synced.
		return BuiltInRegistries.ITEM.wrapAsHolder(item).getData(NEUTRON_SOURCES);
	}

	private RefiningDataMaps() {}
}
