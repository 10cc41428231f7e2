package com.belvatix.workshop;

import com.belvatix.nature.NatureBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jspecify.annotations.Nullable;

/**
 * Washing reward tables for the sluice. Each bed has a list of declared
 * {@link Find}s, each rolled independently; finds flagged {@code gold} get a
 * biome bonus on their chance.
 */
public final class PanLoot {

	/**
	 * A bed names a loot list in TABLE. Every constant must have an entry there, or wash() has no
	 * list to iterate.
	 */
	public enum Bed { AURIFEROUS, TINSTONE, BLACK_SAND, GRAVEL, SAND }

	/**
	 * @param gold true = the river/badlands gold bonus scales this chance too.
	 */
	public record Find(String item, int count, float chance, boolean gold) {}

	/**
	 * Each find is rolled on its own, so one wash can give nothing or several items. The repeated
	 * gold_nugget entries are separate rolls. A chance of 1.00 always drops, because nextFloat()
	 * is below 1.
	 */
	public static final Map<Bed, List<Find>> TABLE = Map.of(
			Bed.AURIFEROUS, List.of(
					new Find("minecraft:gold_nugget", 1, 1.00f, false),
					new Find("minecraft:gold_nugget", 1, 0.40f, false),
					new Find("belvatix:tiny_gold_dust", 1, 0.30f, false),
					new Find("minecraft:flint", 1, 0.10f, false)),
			Bed.TINSTONE, List.of(
					new Find("belvatix:crushed_cassiterite_ore", 1, 0.50f, false),
					new Find("belvatix:tiny_tin_dust", 2, 0.60f, false),
					new Find("minecraft:flint", 1, 0.10f, false)),
			Bed.BLACK_SAND, List.of(
					new Find("belvatix:magnetite_dust", 1, 0.35f, false),
					new Find("minecraft:iron_nugget", 1, 0.60f, false),
					new Find("belvatix:tiny_gold_dust", 1, 0.10f, true)),
			Bed.GRAVEL, List.of(
					new Find("minecraft:flint", 1, 0.25f, false),
					new Find("minecraft:iron_nugget", 1, 0.08f, false),
					new Find("minecraft:gold_nugget", 1, 0.04f, true),
					new Find("belvatix:tiny_tin_dust", 1, 0.05f, false)),
			Bed.SAND, List.of(
					new Find("minecraft:iron_nugget", 1, 0.05f, false),
					new Find("belvatix:tiny_gold_dust", 1, 0.06f, true),
					new Find("minecraft:clay_ball", 1, 0.05f, false))
	);

	/**
	 * Applies only to finds flagged gold. For example, sand's tiny gold dust becomes 0.06 × 1.5 =
	 * 0.09 in a river.
	 */
	public static final float RIVER_GOLD = 1.5f;
	/**
	 * For example, the gravel gold nugget becomes 0.04 × 3.0 = 0.12 in badlands.
	 */
	public static final float BADLANDS_GOLD = 3.0f;

	/** The panning bed for a surface block, or null if the block can't be washed. */
	public static @Nullable Bed bed(Block block) {
		if (block == NatureBlocks.AURIFEROUS_GRAVEL.get()) return Bed.AURIFEROUS;
		if (block == NatureBlocks.TINSTONE_GRAVEL.get()) return Bed.TINSTONE;
		if (block == NatureBlocks.BLACK_SAND.get()) return Bed.BLACK_SAND;
		if (block == Blocks.GRAVEL) return Bed.GRAVEL;
		if (block == Blocks.SAND || block == Blocks.RED_SAND) return Bed.SAND;
		return null;
	}

	public static @Nullable Bed bed(ItemStack stack) {
		// Items that don't place a block are never a bed.
		return stack.getItem() instanceof BlockItem bi ? bed(bi.getBlock()) : null;
	}

	/** The block a bed becomes once fully worked out, or null if it never does. */
	public static @Nullable Block workedOut(Bed bed) {
		return switch (bed) {
			case AURIFEROUS, TINSTONE -> Blocks.GRAVEL;
			case BLACK_SAND -> Blocks.SAND;
			case GRAVEL, SAND -> null;
		};
	}

	/** The biome gold multiplier: badlands first, river next, else 1.0. */
	public static float goldBonus(@Nullable Holder<Biome> biome) {
		if (biome == null) return 1.0f;
		// Badlands is checked first, so a biome tagged both badlands and river gets 3.0.
		if (biome.is(BiomeTags.IS_BADLANDS)) return BADLANDS_GOLD;
		if (biome.is(BiomeTags.IS_RIVER)) return RIVER_GOLD;
		return 1.0f;
	}

	/** Rolls one wash of {@code bed}; each find is an independent roll. */
	public static List<ItemStack> wash(Bed bed, @Nullable Holder<Biome> biome, RandomSource random) {
		List<ItemStack> out = new ArrayList<>();
		float bonus = goldBonus(biome);
		for (Find find : TABLE.get(bed)) {
			// The boosted chance is capped at 1.0. Non-gold finds ignore the bonus.
			float chance = find.gold ? Math.min(1.0f, find.chance * bonus) : find.chance;
			if (random.nextFloat() >= chance) continue;
			// An id with no registered item yields nothing for that roll.
			BuiltInRegistries.ITEM.getOptional(Identifier.parse(find.item))
					.ifPresent(item -> out.add(new ItemStack(item, find.count)));
		}
		return out;
	}

	private PanLoot() {}
}
