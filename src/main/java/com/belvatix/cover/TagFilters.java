package com.belvatix.cover;

import java.util.Comparator;
import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * Steps through the tags of an item or fluid in a fixed order: common ({@code c}) tags first, then shorter paths, then
 * alphabetically.
 */
public final class TagFilters
{
	/**
	 * Depth counts the path's "/" segments, so "ingots" (1) comes before "ingots/iron" (2).
	 */
	private static final Comparator< TagKey< Item > > ORDER = Comparator
			.comparingInt( ( TagKey< Item > tag ) -> tag.location().getNamespace().equals( "c" ) ? 0 : 1 )
			.thenComparingInt( tag -> tag.location().getPath().split( "/" ).length )
			.thenComparing( tag -> tag.location().toString() );

	/**
	 * The item's tag after {@code current}, the first one when {@code current} is null or not among them, and null
	 * past the last.
	 */
	public static @Nullable TagKey< Item > next( final ItemStack stack, final @Nullable TagKey< Item > current )
	{
		final List< TagKey< Item > > tags = stack.typeHolder().tags().sorted( ORDER ).toList();
		// A current tag missing from the list gives -1, so the first tag is returned.
		final int index = current == null ? -1 : tags.indexOf( current );
		// Null comes back past the last tag, and also when there are no tags at all.
		return index + 1 < tags.size() ? tags.get( index + 1 ) : null;
	}

	/**
	 * Same ordering as for items, so fluid tags step the same way.
	 */
	private static final Comparator< TagKey< Fluid > > FLUID_ORDER = Comparator
			.comparingInt( ( TagKey< Fluid > tag ) -> tag.location().getNamespace().equals( "c" ) ? 0 : 1 )
			.thenComparingInt( tag -> tag.location().getPath().split( "/" ).length )
			.thenComparing( tag -> tag.location().toString() );

	/**
	 * The fluid's tag after {@code current}, in the same way as for items.
	 */
	public static @Nullable TagKey< Fluid > next( final Fluid fluid, final @Nullable TagKey< Fluid > current )
	{
		final List< TagKey< Fluid > > tags = fluid.builtInRegistryHolder().tags().sorted( FLUID_ORDER ).toList();
		final int index = current == null ? -1 : tags.indexOf( current );
		return index + 1 < tags.size() ? tags.get( index + 1 ) : null;
	}

	private TagFilters()
	{
	}
}
