package com.belvatix.cover;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeMap;

/**
 * Caches which items the recipes accept, under a key chosen by the caller.
 *
 * <p>The caches are held per recipe map, so a reload of the recipes starts them fresh.
 */
public final class RecipeInputs
{
	/**
	 * Keys are held weakly, so after a recipe reload the old map's caches can be collected once
	 * nothing else holds that map.
	 */
	private static final Map< RecipeMap, Map< Object, Set< Item > > > CACHE = new WeakHashMap<>();

	/**
	 * Every item matched by any of the given ingredients.
	 */
	public static synchronized Set< Item > items( final ServerLevel level, final Object key, final Supplier< Stream< Ingredient > > ingredients )
	{
		final RecipeMap recipes = level.recipeAccess().recipeMap();
		// The supplier runs only on a miss. A key that was already used returns its first result,
		// even if different ingredients are given later.
		return CACHE.computeIfAbsent( recipes, any -> new HashMap<>() ).computeIfAbsent( key, any -> {
			final Set< Item > out = new HashSet<>();
			ingredients.get().forEach( ing -> ing.items().forEach( holder -> out.add( holder.value() ) ) );
			// The copy is unmodifiable, because every caller with this key shares it.
			return Set.copyOf( out );
		} );
	}

	/* AS MANY AS THE RECIPES USE AT ONCE */

	private static final Map< RecipeMap, Map< Object, Map< Item, Integer > > > BATCHES = new WeakHashMap<>();

	/**
	 * For each item matched by the given ingredients, the smallest count any of them asks for (at least one).
	 */
	public static synchronized Map< Item, Integer > batches( final ServerLevel level, final Object key, final Supplier< Stream< Map.Entry< Ingredient, Integer > > > ingredients )
	{
		// Synchronized because the caches are plain maps reached from any caller.
		final RecipeMap recipes = level.recipeAccess().recipeMap();
		return BATCHES.computeIfAbsent( recipes, any -> new HashMap<>() ).computeIfAbsent( key, any -> {
			final Map< Item, Integer > out = new HashMap<>();
			// Counts below 1 are raised to 1, and where several ingredients match an item the
			// smallest count wins. For example, asks of 4 and 2 give 2, and an ask of 0 gives 1.
			ingredients.get().forEach( e -> e.getKey().items().forEach( holder -> out.merge( holder.value(), Math.max( 1, e.getValue() ), Math::min ) ) );
			return Map.copyOf( out );
		} );
	}

	private RecipeInputs()
	{
	}
}
