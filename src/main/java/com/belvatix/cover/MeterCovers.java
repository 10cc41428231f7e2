package com.belvatix.cover;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.drone.RemoteAccess;
import com.belvatix.item.ExtraToolItem;
import com.belvatix.item.UpgradeItem;
import com.belvatix.lib.integration.LookAt;
import com.belvatix.machine.MachineSettings;
import com.belvatix.registry.ModItems;
import com.belvatix.tool.ToolTags;
import com.belvatix.tool.ToolWear;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * The pair of overflow vents and the pair of tally readers, which work the same way: count the stuff in the machine
 * and compare it to a setting.
 */
public final class MeterCovers
{
	/**
	 * How much an item vent keeps when it opens.
	 */
	public static final int[] ITEM_KEEP = { 0, 16, 64, 256, 1024 };
	/**
	 * How much a fluid vent keeps when it opens, as a percent of the tank.
	 */
	public static final int[] FLUID_KEEP_PERCENT = { 0, 25, 50, 75, 90 };
	/**
	 * What an item tally reader counts up to.
	 */
	public static final int[] ITEM_TARGETS = { 1, 16, 64, 256, 1024, 4096 };
	/**
	 * What a fluid tally reader counts up to, in millibuckets.
	 */
	public static final int[] FLUID_TARGETS = { 1_000, 8_000, 16_000, 64_000, 256_000 };

	/**
	 * Sets up the right-click tuning and the look-at line for ours.
	 */
	public static void register( final IEventBus mod )
	{
		NeoForge.EVENT_BUS.addListener( MeterCovers::onRightClick );
		LookAt.register( "belvatix:meter_covers", true, ( ctx, out ) -> {
			if( ctx.blockEntity() instanceof MachineBlockEntity machine )
			{
				lines( machine, out );
			}
		} );
	}

	/**
	 * Whether this cover kind is one of the four handled here.
	 */
	public static boolean ours( final CoverType kind )
	{
		return kind == CoverType.ITEM_OVERFLOW_VENT || kind == CoverType.FLUID_OVERFLOW_VENT || kind == CoverType.ITEM_TALLY || kind == CoverType.FLUID_TALLY;
	}

	/**
	 * Whether this one watches for fluid.
	 */
	static boolean isFluid( final CoverType kind )
	{
		return kind == CoverType.FLUID_OVERFLOW_VENT || kind == CoverType.FLUID_TALLY;
	}

	/**
	 * Whether this one drains its excess.
	 */
	static boolean isVent( final CoverType kind )
	{
		return kind == CoverType.ITEM_OVERFLOW_VENT || kind == CoverType.FLUID_OVERFLOW_VENT;
	}

	/**
	 * The rungs this kind goes through.
	 */
	public static int[] steps( final CoverType kind )
	{
		return switch( kind )
		{
			case ITEM_OVERFLOW_VENT -> ITEM_KEEP;
			case FLUID_OVERFLOW_VENT -> FLUID_KEEP_PERCENT;
			case ITEM_TALLY -> ITEM_TARGETS;
			default -> FLUID_TARGETS;
		};
	}

	/**
	 * What this cover is set to right now: an exact target if one was set, otherwise the rung it last landed on.
	 */
	public static int setting( final Cover cover )
	{
		if( cover.exact >= 0 )
		{
			return cover.exact;
		}
		final int[] steps = steps( cover.type.kind );
		// floorMod keeps any stored mode inside the rungs, even a negative one: mode -1 on the
		// five item-vent rungs reads index 4, which is 1024.
		return steps[ Math.floorMod( cover.mode, steps.length ) ];
	}

	/**
	 * Moves along to the next rung; past the top rung a tally flips direction, while a vent just goes around again.
	 */
	public static void step( final Cover cover )
	{
		final int[] steps = steps( cover.type.kind );
		// Stepping drops any exact target so that the new rung takes effect.
		cover.exact = -1;
		int next = Math.floorMod( cover.mode, steps.length ) + 1;
		// Wrapping from the top rung back to 0 is the only point where a tally flips. For example,
		// item tallies have 6 rungs, so stepping from mode 5 gives 6, which wraps to 0.
		if( next >= steps.length )
		{
			next = 0;
			if( !isVent( cover.type.kind ) )
			{
				cover.importing = !cover.importing;
			}
		}
		cover.mode = next;
	}

	/**
	 * Whether this item counts for this cover; the blacklist flag turns the filter into everything but that.
	 */
	static boolean passes( final Cover cover, final ItemResource item )
	{
		// With no filter everything counts, whatever the blacklist flag says. With a filter, the
		// match is inverted when the flag is set.
		return cover.filter == null || cover.passes( item ) != cover.blacklist;
	}

	/**
	 * Whether this fluid counts for this cover.
	 */
	static boolean passes( final Cover cover, final FluidResource fluid )
	{
		// Same rule as for items: no fluid set means every fluid counts.
		return cover.fluid == null || fluid.getFluid().isSame( cover.fluid ) != cover.blacklist;
	}

	/**
	 * Destroys whatever is over the vent's limit.
	 */
	public static void vent( final ServerLevel level, final MachineBlockEntity machine, final Direction side, final Cover cover )
	{
		if( cover.type.kind == CoverType.ITEM_OVERFLOW_VENT )
		{
			ventItems( machine, cover, setting( cover ) );
		}
		else
		{
			// The side is passed on, so a fluid vent only drains the tanks the machine exposes on
			// that side.
			ventFluids( level.getCapability( Capabilities.Fluid.BLOCK, machine.getBlockPos(), side ), cover, setting( cover ) );
		}
	}

	/**
	 * Removes the excess of each held item from the outputs, starting at the last output slot.
	 */
	static void ventItems( final MachineBlockEntity machine, final Cover cover, final int keep )
	{
		final int[] slots = machine.coverOutputSlots();
		// Totals are summed as long so that many full slots can't overflow. Insertion order keeps
		// the items in the order their first slots appear.
		final Map< ItemResource, Long > held = new LinkedHashMap<>();
		for( final int slot : slots )
		{
			final ItemStack stack = machine.getItem( slot );
			if( !stack.isEmpty() && passes( cover, ItemResource.of( stack ) ) )
			{
				held.merge( ItemResource.of( stack ), (long) stack.getCount(), Long::sum );
			}
		}
		boolean changed = false;
		for( final var entry : held.entrySet() )
		{
			// At or under the limit the excess is zero or negative, and the inner loop does
			// nothing.
			long excess = entry.getValue() - keep;
			// Taking from the last slot first leaves the earlier slots full. For example, with
			// keep 16 and the same item as 40 then 10, the excess is 34: the last slot loses 10
			// and the first loses 24, leaving 16.
			for( int i = slots.length - 1; i >= 0 && excess > 0; i-- )
			{
				final ItemStack stack = machine.getItem( slots[ i ] );
				if( !stack.isEmpty() && ItemResource.of( stack ).equals( entry.getKey() ) )
				{
					// The amount fits in an int because it never exceeds the stack's own count.
					final int taken = (int) Math.min( stack.getCount(), excess );
					stack.shrink( taken );
					excess -= taken;
					changed = true;
				}
			}
		}
		// The machine is only marked changed when a stack actually shrank.
		if( changed )
		{
			machine.setChanged();
		}
	}

	/**
	 * Drains each tank down to its limit; a limit of zero empties it.
	 */
	static void ventFluids( final @Nullable ResourceHandler< FluidResource > tanks, final Cover cover, final int keepPercent )
	{
		if( tanks == null )
		{
			return;
		}
		// All tanks drain in one transaction. Closing it without commit undoes everything, so it
		// commits only when something left.
		try( Transaction tx = Transaction.openRoot() )
		{
			boolean any = false;
			for( int i = 0; i < tanks.size(); i++ )
			{
				final FluidResource fluid = tanks.getResource( i );
				if( !fluid.isEmpty() && passes( cover, fluid ) )
				{
					// Integer division rounds the kept amount down. For example, a capacity of
					// 16000 at 75% keeps 12000, so a tank holding 15000 loses 3000.
					final long keep = tanks.getCapacityAsLong( i, fluid ) * keepPercent / 100;
					final long excess = tanks.getAmountAsLong( i ) - keep;
					if( excess > 0 )
					{
						// Extraction takes an int, so an excess beyond Integer.MAX_VALUE is
						// drained over several calls.
						any |= tanks.extract( i, fluid, (int) Math.min( Integer.MAX_VALUE, excess ), tx ) > 0;
					}
				}
			}
			if( any )
			{
				tx.commit();
			}
		}
	}

	/**
	 * What it should put out on its line; inverted while the cover is set to importing.
	 */
	public static int tally( final ServerLevel level, final MachineBlockEntity machine, final Cover cover )
	{
		final int raw = strength( count( level, machine, cover ), setting( cover ) );
		// Inverting maps 15 to 0 and 0 to 15.
		return cover.importing ? 15 - raw : raw;
	}

	/**
	 * Counts across the whole machine, not just this side's share of it.
	 */
	public static long count( final ServerLevel level, final MachineBlockEntity machine, final Cover cover )
	{
		long total = 0;
		if( cover.type.kind == CoverType.ITEM_TALLY )
		{
			for( int i = 0; i < machine.getContainerSize(); i++ )
			{
				final ItemStack stack = machine.getItem( i );
				if( !stack.isEmpty() && passes( cover, ItemResource.of( stack ) ) )
				{
					total += stack.getCount();
				}
			}
		}
		else
		{
			// A null side asks for the machine's fluid handler as a whole rather than one face's
			// share.
			final ResourceHandler< FluidResource > tanks = level.getCapability( Capabilities.Fluid.BLOCK, machine.getBlockPos(), null );
			if( tanks == null )
			{
				// A machine without a fluid handler reads as empty.
				return 0;
			}
			for( int i = 0; i < tanks.size(); i++ )
			{
				final FluidResource fluid = tanks.getResource( i );
				if( !fluid.isEmpty() && passes( cover, fluid ) )
				{
					total += tanks.getAmountAsLong( i );
				}
			}
		}
		return total;
	}

	/**
	 * Maps a count to a signal: 0 when empty, 15 at or past the target, 1 to 14 in between.
	 */
	public static int strength( final long count, final int target )
	{
		if( count <= 0 )
		{
			return 0;
		}
		// A target of 0 never reaches the division below, since any positive count is already at
		// or past it.
		if( count >= target )
		{
			return 15;
		}
		// For example, a count of 32 against 64 gives 1 + 448 / 64 = 8, and 63 gives 1 + 882 / 64
		// = 14. The clamp keeps anything short of the target below 15.
		return Math.clamp( 1 + count * 14 / target, 1, 14 );
	}

	/* RIGHT-CLICK TUNING */

	/**
	 * A screwdriver steps the setting (or, sneaking on a vent, flips the filter); a click with an item or a fluid
	 * container sets the filter.
	 */
	static void onRightClick( final PlayerInteractEvent.RightClickBlock event )
	{
		if( event.getFace() == null || !( event.getLevel().getBlockEntity( event.getPos() ) instanceof MachineBlockEntity machine ) )
		{
			return;
		}
		// clicks made through remote access are left alone
		if( RemoteAccess.isProbe() )
		{
			return;
		}
		final Cover cover = machine.cover( event.getFace() );
		if( cover == null || !ours( cover.type.kind ) )
		{
			return;
		}
		final Player player = event.getEntity();
		final ItemStack stack = event.getItemStack();
		final InteractionHand hand = event.getHand();
		final CoverType kind = cover.type.kind;

		// a fluid cover takes its filter from the container in hand; a screwdriver still steps, whatever is in the hand
		FluidResource inTank = FluidResource.EMPTY;
		// The screwdriver check comes first, so a screwdriver steps even on a fluid cover.
		if( !stack.is( ToolTags.SCREWDRIVERS ) && isFluid( kind ) )
		{
			final ResourceHandler< FluidResource > tank = ItemAccess.forPlayerInteraction( player, hand ).getCapability( Capabilities.Fluid.ITEM );
			if( tank == null )
			{
				return; // not a fluid container: leave the click alone
			}
			// A container with no slots leaves the filter fluid empty, and that clears the filter
			// to "any".
			if( tank.size() > 0 )
			{
				inTank = tank.getResource( 0 );
			}
		}
		else if( !stack.is( ToolTags.SCREWDRIVERS ) && ( stack.isEmpty() || stack.getItem() instanceof CoverItem || stack.getItem() instanceof UpgradeItem || stack.is( ModItems.CROWBAR.get() ) || stack.is( ModItems.DATA_STICK.get() ) || stack.is( ToolTags.WRENCHES ) || stack.is( ToolTags.SOFT_MALLETS ) || stack.getItem() instanceof ExtraToolItem ) )
		{
			// these have their own uses on a cover, so the click is left to them
			return;
		}

		// The click is consumed before the client and permission checks, so neither side passes it
		// on to the block. Only the server, and only for a player allowed to edit, changes
		// anything.
		event.setCanceled( true );
		event.setCancellationResult( InteractionResult.SUCCESS );
		if( event.getLevel().isClientSide() || !MachineSettings.mayEdit( player, event.getLevel(), event.getPos() ) )
		{
			return;
		}
		Component said;
		// Sneaking only flips the filter on vents; a sneaking screwdriver click on a tally falls
		// through to stepping.
		if( stack.is( ToolTags.SCREWDRIVERS ) && player.isSecondaryUseActive() && isVent( kind ) )
		{
			// sneaking with a screwdriver turns a vent's filter over
			cover.blacklist = !cover.blacklist;
			said = Component.translatable( cover.blacklist ? "message.belvatix.overflow_vent_all_but" : "message.belvatix.overflow_vent_only" );
		}
		else if( stack.is( ToolTags.SCREWDRIVERS ) )
		{
			step( cover );
			said = describe( cover );
		}
		else if( isFluid( kind ) )
		{
			cover.fluid = inTank.isEmpty() ? null : inTank.getFluid();
			said = cover.fluid == null ? Component.translatable( "message.belvatix.meter_cover_any" ) : Component.translatable( "message.belvatix.meter_cover_set", cover.fluid.getFluidType().getDescription() );
		}
		else
		{
			// Clicking again with the item already set clears the filter.
			cover.filter = cover.filter == stack.getItem() ? null : stack.getItem();
			said = cover.filter == null ? Component.translatable( "message.belvatix.meter_cover_any" ) : Component.translatable( "message.belvatix.meter_cover_set", stack.getHoverName() );
		}
		// Every accepted change, not just the filter, is reported to the machine.
		machine.coversChanged();
		if( stack.is( ToolTags.SCREWDRIVERS ) )
		{
			// Only a screwdriver wears down here; items and fluid containers used as filters are
			// left as they are.
			ToolWear.use( stack, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND );
		}
		player.sendOverlayMessage( said );
	}

	/**
	 * The current setting, as a message.
	 */
	public static Component describe( final Cover cover )
	{
		final int value = setting( cover );
		return switch( cover.type.kind )
		{
			case ITEM_OVERFLOW_VENT -> value == 0 ? Component.translatable( "message.belvatix.overflow_vent_keep_none" ) : Component.translatable( "message.belvatix.overflow_vent_keep_items", value );
			case FLUID_OVERFLOW_VENT -> value == 0 ? Component.translatable( "message.belvatix.overflow_vent_keep_none" ) : Component.translatable( "message.belvatix.overflow_vent_keep_percent", value );
			case ITEM_TALLY -> Component.translatable( cover.importing ? "message.belvatix.tally_target_items_inverted" : "message.belvatix.tally_target_items", value );
			default -> Component.translatable( cover.importing ? "message.belvatix.tally_target_mb_inverted" : "message.belvatix.tally_target_mb", value );
		};
	}

	/**
	 * The look-at lines: what each cover watches for, and what it is set to or reads right now.
	 */
	static void lines( final MachineBlockEntity machine, final Consumer< Component > out )
	{
		for( final var entry : machine.covers().entrySet() )
		{
			final Cover cover = entry.getValue();
			if( !ours( cover.type.kind ) )
			{
				continue;
			}
			final Component what = cover.type.kind == CoverType.ITEM_OVERFLOW_VENT || cover.type.kind == CoverType.ITEM_TALLY
					? cover.filter == null ? Component.translatable( "gui.belvatix.meter_cover.anything" ) : new ItemStack( cover.filter ).getHoverName()
					: cover.fluid == null ? Component.translatable( "gui.belvatix.meter_cover.anything" ) : cover.fluid.getFluidType().getDescription();
			// The "all but" wording is only shown for vents.
			final Component inverted = cover.blacklist && isVent( cover.type.kind ) ? Component.translatable( "gui.belvatix.meter_cover.all_but", what ) : what;
			final Component side = Component.translatable( "gui.belvatix.meter_cover.side." + entry.getKey().getName() );
			if( isVent( cover.type.kind ) )
			{
				out.accept( Component.translatable( "gui.belvatix.meter_cover.vent", side, inverted, describe( cover ) ) );
			}
			else
			{
				// counting needs the server level
				if( machine.getLevel() instanceof ServerLevel level )
				{
					// The line shows the live count, the target and the signal the cover last put
					// out.
					out.accept( Component.translatable( "gui.belvatix.meter_cover.tally", side, inverted, count( level, machine, cover ), setting( cover ), cover.signal ) );
				}
			}
		}
	}

	private MeterCovers()
	{
	}
}
