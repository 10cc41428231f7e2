/*
 * Matches any item stack whose UU-matter cost is above zero, as a NeoForge custom ingredient. The
 * record has no fields, so one shared instance serves every use and both codecs carry no data.
 */
package com.belvatix.recipe;

import com.mojang.serialization.MapCodec;
import com.belvatix.machine.UuMatter;
import com.belvatix.registry.PowerRegistry;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

/** Matches any item with a UU-matter cost. */
public record ReplicableIngredient() implements ICustomIngredient {
	public static final ReplicableIngredient INSTANCE = new ReplicableIngredient();

	public static final MapCodec<ReplicableIngredient> CODEC = MapCodec.unit(INSTANCE);
	public static final StreamCodec<RegistryFriendlyByteBuf, ReplicableIngredient> STREAM_CODEC = StreamCodec.unit(INSTANCE);

	public boolean test(ItemStack stack) {
		return UuMatter.cost(stack) > 0;
	}

	public Stream<Holder<Item>> items() {
		// Prices a fresh default stack of every registered item on each call, so it may disagree
		// with test on stacks that carry extra components.
		return BuiltInRegistries.ITEM
				.listElements()
				.filter(h -> UuMatter.cost(new ItemStack(h.value())) > 0)
				.map(h -> (Holder<Item>)h);
	}

	/**
	 * False makes NeoForge call test on each stack instead of relying on the item list.
	 */
	public boolean isSimple() {
		return false;
	}

	public IngredientType<?> getType() {
		return PowerRegistry.REPLICABLE.get();
	}
}
