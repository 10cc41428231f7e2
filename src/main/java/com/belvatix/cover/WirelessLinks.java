package com.belvatix.cover;

import com.belvatix.blockentity.MachineBlockEntity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;

/**
 * Matches wireless senders to receivers on the same channel, and forgets receivers that stop checking in.
 */
public final class WirelessLinks
{
	/**
	 * How many channels a wireless cover can be tuned to.
	 */
	public static final int CHANNELS = 16;

	/**
	 * What a sender and its receivers must share: the cover kind, the channel and the owner.
	 */
	private record Channel( CoverType kind, int channel, String owner )
	{
	}

	/**
	 * The owner's team if the owner is on one, otherwise the owner's id; covers without an owner share the empty key.
	 */
	private static String ownerKey( final ServerLevel level, final Cover cover )
	{
		if( cover.owner == null )
		{
			// All covers without an owner link with one another.
			return "";
		}
		final MinecraftServer server = level.getServer();
		final ServerPlayer online = server.getPlayerList().getPlayer( cover.owner );
		// The name comes from the online player first, then the name stored on the cover, then the
		// server's name cache.
		final String name = online != null ? online.getGameProfile().name() : !cover.ownerName.isEmpty() ? cover.ownerName :
				server.services().nameToIdCache().get( cover.owner ).map( NameAndId::name ).orElse( null );
		final PlayerTeam team = name == null ? null : level.getScoreboard().getPlayersTeam( name );
		// The "team:" prefix keeps a team name apart from a player's id.
		return team != null ? "team:" + team.getName() : cover.owner.toString();
	}

	/**
	 * A receiving face.
	 */
	private record Endpoint( BlockPos pos, Direction face )
	{
	}

	/**
	 * Per level, the receivers on each channel and the game time each of them last checked in.
	 */
	private static final Map< Level, Map< Channel, Map< Endpoint, Long > > > RECEIVERS = new WeakHashMap<>();
	/**
	 * How many ticks a receiver stays known without checking in again.
	 */
	private static final long FORGET_AFTER = 40;

	/**
	 * Receivers check in each tick. A sender pushes up to items or millibuckets, shared among live
	 * receivers in the order they first checked in.
	 */
	public static void tick( final ServerLevel level, final MachineBlockEntity machine, final Direction face, final Cover cover, final int items, final int millibuckets )
	{
		final BlockPos pos = machine.getBlockPos();
		final String owner = ownerKey( level, cover );
		final Map< Endpoint, Long > receivers = RECEIVERS.computeIfAbsent( level, any -> new HashMap<>() )
				.computeIfAbsent( new Channel( cover.type.kind, cover.channel, owner ), any -> new LinkedHashMap<>() );
		final long now = level.getGameTime();
		if( cover.importing )
		{
			// An immutable copy is stored because the key must not change under the map.
			receivers.put( new Endpoint( pos.immutable(), face ), now );
			return;
		}
		int left = cover.type.kind == CoverType.WIRELESS_ITEM ? items : millibuckets;
		final var it = receivers.entrySet().iterator();
		while( it.hasNext() && left > 0 )
		{
			final var entry = it.next();
			final Endpoint to = entry.getKey();
			// Stale receivers are only dropped as a sender walks past them, so those after the
			// point where the budget ran out stay until a later pass.
			if( now - entry.getValue() > FORGET_AFTER )
			{
				it.remove();
				continue;
			}
			// skip this machine's own faces, unloaded chunks and receivers that have gone
			if( to.pos.equals( pos ) || !level.isLoaded( to.pos ) || !stillReceives( level, to, cover, owner ) )
			{
				continue;
			}
			left -= cover.type.kind == CoverType.WIRELESS_ITEM
					? machine.pushItemsTo( level.getCapability( Capabilities.Item.BLOCK, to.pos, to.face ), left, null )
					: ResourceHandlerUtil.move( level.getCapability( Capabilities.Fluid.BLOCK, pos, face ), level.getCapability( Capabilities.Fluid.BLOCK, to.pos, to.face ), any -> true, left, null );
		}
	}

	/**
	 * Whether the face still has a receiving cover of the same kind, channel and owner.
	 */
	private static boolean stillReceives( final ServerLevel level, final Endpoint to, final Cover sender, final String owner )
	{
		final Cover cover = level.getBlockEntity( to.pos ) instanceof MachineBlockEntity machine ? machine.cover( to.face ) : null;
		// The owner key is worked out again here, since team membership can change between
		// check-ins.
		return cover != null && cover.importing && cover.type.kind == sender.type.kind && cover.channel == sender.channel && ownerKey( level, cover ).equals( owner );
	}

	private WirelessLinks()
	{
	}
}
