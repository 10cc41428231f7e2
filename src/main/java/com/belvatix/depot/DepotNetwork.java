package com.belvatix.depot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * The saved depot links, indexed by channel, by chunk and by placer, with the last known contents
 * of each depot.
 */
public final class DepotNetwork extends SavedData {
	/** A depot block's position and face in a world. */
	public record LinkId(ResourceKey<Level> world, BlockPos pos, Direction face) {
		static final Codec<LinkId> CODEC = RecordCodecBuilder.create(i -> i.group(
				ResourceKey.codec(Registries.DIMENSION).fieldOf("world").forGetter(LinkId::world),
				BlockPos.CODEC.fieldOf("pos").forGetter(LinkId::pos),
				Direction.CODEC.fieldOf("face").forGetter(LinkId::face)).apply(i, LinkId::new));
	}

	/** One held item kind; the item is a prototype and the count is kept separately. */
	public record Stored(ItemStack item, long count) {
		static final Codec<Stored> CODEC = RecordCodecBuilder.create(i -> i.group(
				ItemStack.CODEC.fieldOf("item").forGetter(Stored::item),
				Codec.LONG.fieldOf("count").forGetter(Stored::count)).apply(i, Stored::new));
	}

	/** One held fluid and its amount. */
	public record StoredFluid(net.minecraft.world.level.material.Fluid fluid, long amount) {
		static final Codec<StoredFluid> CODEC = RecordCodecBuilder.create(i -> i.group(
				net.minecraft.core.registries.BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(StoredFluid::fluid),
				Codec.LONG.fieldOf("amount").forGetter(StoredFluid::amount)).apply(i, StoredFluid::new));
	}

	/** What was last known of a depot. */
	public static final class Link {
		public final LinkId id;
		public final DepotChannel channel;
		public final DepotTier tier;
		public final int priority;
		/** Placement order stamp. */
		public final long order;
		public final String block;
		/** Who placed it. */
		public final @Nullable UUID placer;
		public final String placerName;
		long lastSeen;

		long reads;
		public long reads() { return this.reads; }

		/** The last known contents. */
		List<Stored> items;
		List<StoredFluid> fluids;

		/**
		 * The depot's own change counter as of the read that filled the contents above. Not saved,
		 * so after a reload every depot is read again.
		 */
		long seenChanges = Long.MIN_VALUE;

		Link(LinkId id, DepotChannel channel, DepotTier tier, int priority, long order,
				String block, @Nullable UUID placer, String placerName, long lastSeen,
				List<Stored> items, List<StoredFluid> fluids) {
			this.id = id; this.block = block; this.placer = placer; this.placerName = placerName;
			this.lastSeen = lastSeen; this.channel = channel; this.tier = tier;
			this.priority = priority; this.order = order;
			this.items = items;
			this.fluids = fluids;
		}

		public List<Stored> items() { return items; }
		public long lastSeen() { return lastSeen; }
		/** The current holder of this link's owner, looked up on the scoreboard. */
		public @Nullable String ownerNow(net.minecraft.world.scores.Scoreboard scoreboard) {
			return DepotTag.holder(scoreboard, channel.owner(), placer, placerName);
		}

		public List<StoredFluid> fluids() { return fluids; }
	}

	/**
	 * The tier is saved as its ordinal, so reordering DepotTier changes the tier of every saved
	 * link.
	 */
	private record SavedLink(LinkId id, DepotChannel channel, int tier, int priority, long order,
			String block, Optional<UUID> placer, String placerName, long lastSeen,
			List<Stored> items, List<StoredFluid> fluids) {
		/**
		 * A missing priority, last-seen value, block or placer name falls back to 0 or an empty
		 * string. Items and fluids lists that fail to decode fall back to empty instead of failing
		 * the whole load.
		 */
		static final Codec<SavedLink> CODEC = RecordCodecBuilder.create(i -> i.group(
				LinkId.CODEC.fieldOf("id").forGetter(SavedLink::id),
				DepotChannel.CODEC.fieldOf("channel").forGetter(SavedLink::channel),
				Codec.INT.fieldOf("tier").forGetter(SavedLink::tier),
				Codec.INT.optionalFieldOf("priority", 0).forGetter(SavedLink::priority),
				Codec.LONG.fieldOf("order").forGetter(SavedLink::order),
				Codec.STRING.optionalFieldOf("block", "").forGetter(SavedLink::block),
				UUIDUtil.CODEC.optionalFieldOf("placer").forGetter(SavedLink::placer),
				Codec.STRING.optionalFieldOf("placer_name", "").forGetter(SavedLink::placerName),
				Codec.LONG.optionalFieldOf("last_seen", 0L).forGetter(SavedLink::lastSeen),
				Stored.CODEC.listOf().lenientOptionalFieldOf("items", List.of()).forGetter(SavedLink::items),
				StoredFluid.CODEC.listOf().lenientOptionalFieldOf("fluids", List.of()).forGetter(SavedLink::fluids)
		).apply(i, SavedLink::new));
	}

	private record Saved(long nextOrder, List<SavedLink> links) {
		static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.LONG.fieldOf("next_order").forGetter(Saved::nextOrder),
				SavedLink.CODEC.listOf().fieldOf("links").forGetter(Saved::links)).apply(i, Saved::new));
	}

	private static final Codec<DepotNetwork> CODEC = Saved.CODEC.xmap(DepotNetwork::new, DepotNetwork::save);
	public static final SavedDataType<DepotNetwork> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("belvatix", "depot"), DepotNetwork::new, CODEC);

	/**
	 * Each channel's members sit in a LinkedHashMap, so members() lists a channel in the order its
	 * links were put.
	 */
	private final Map<DepotChannel, Map<LinkId, Link>> channels = new HashMap<>();
	private final Map<LinkId, Link> byId = new HashMap<>();
	/** Per channel, the state the last look left. Not saved; empty means the next look runs. */
	private final Map<DepotChannel, long[]> watched = new HashMap<>();
	/** The shared stock of each channel, kept across opens. */
	final Map<DepotChannel, DepotStock.Shared> stock = new HashMap<>();
	/** Per channel, bumped whenever the stored results or membership change. */
	private final Map<DepotChannel, Long> changes = new HashMap<>();
	/** Every world, its chunks, the links each holds. */
	private final Map<ResourceKey<Level>, Map<Long, List<LinkId>>> byChunk = new HashMap<>();
	/** Every placer and their links. */
	private final Map<UUID, List<LinkId>> byPlacer = new HashMap<>();
	private long nextOrder;

	public DepotNetwork() { }

	/** The most item kinds kept per link. */
	public static final int MAX_KINDS = 2048;

	private DepotNetwork(Saved saved) {
		this.nextOrder = saved.nextOrder();
		for (SavedLink s : saved.links()) {
			// An out-of-range saved tier is clamped. With three tiers, 7 loads as the last tier
			// and -1 as the first.
			var tier = DepotTier.values()[Math.clamp(s.tier(), 0, DepotTier.values().length - 1)];
			this.put(new Link(s.id(), s.channel(), tier, s.priority(), s.order(), s.block(),
					s.placer().orElse(null), s.placerName(), s.lastSeen(), List.copyOf(s.items()), List.copyOf(s.fluids())));
		}
	}

	private Saved save() {
		List<SavedLink> links = new ArrayList<>();
		for (Link link : this.byId.values()) {
			links.add(new SavedLink(link.id, link.channel, link.tier.ordinal(), link.priority,
					link.order, link.block, Optional.ofNullable(link.placer), link.placerName,
					link.lastSeen, link.items, link.fluids));
		}
		return new Saved(this.nextOrder, links);
	}

	public static DepotNetwork get(MinecraftServer server) {
		// Kept in the overworld's data storage, so one network spans every world of the server.
		return server.overworld().getDataStorage().computeIfAbsent(DepotNetwork.TYPE);
	}

	/** The next placement order stamp. */
	public long nextOrder() {
		// Marked dirty because the counter is saved. The value is returned before the increment,
		// so a fresh network hands out 0 first.
		this.setDirty();
		return this.nextOrder++;
	}

	/**
	 * Adds to every index without removing anything. Putting an id that is already present leaves
	 * duplicate entries in the placer and chunk lists, so callers leave() first.
	 */
	private void put(Link link) {
		this.byId.put(link.id, link);
		this.channels.computeIfAbsent(link.channel, c -> new LinkedHashMap<>()).put(link.id, link);
		if (link.placer != null) this.byPlacer.computeIfAbsent(link.placer, p -> new ArrayList<>()).add(link.id);
		// Shifting right by 4 floors toward negative infinity, so x = -1 lands in chunk -1, not 0.
		this.byChunk.computeIfAbsent(link.id.world(), w -> new HashMap<>())
				.computeIfAbsent(ChunkPos.pack(link.id.pos().getX() >> 4, link.id.pos().getZ() >> 4),
						c -> new ArrayList<>()).add(link.id);
	}

	/** The links standing in a chunk. */
	public List<LinkId> inChunk(ResourceKey<Level> world, long chunk) {
		var chunks = this.byChunk.get(world);
		var found = chunks == null ? null : chunks.get(chunk);
		// Returns a copy, so callers may leave() links while walking it.
		return found == null ? List.of() : List.copyOf(found);
	}

	/** Adds a depot to a channel, or replaces its link while keeping the known contents. */
	public void join(LinkId id, DepotTag tag) {
		var old = this.byId.get(id);
		List<Stored> items = old != null ? old.items : List.of();
		List<StoredFluid> fluids = old != null ? old.fluids : List.of();
		// Leaving bumps the old channel and the bump below marks the new one, so both listings
		// refresh when a depot moves between channels.
		if (old != null) this.leave(id);
		var link = new Link(id, tag.key(), tag.tier(), tag.priority(), tag.order(), tag.block(),
				tag.placer().orElse(null), tag.ownerName(), old != null ? old.lastSeen : 0,
				items, fluids);
		// a re-join keeps the contents, so it keeps the counter they were read at
		if (old != null) link.seenChanges = old.seenChanges;
		this.put(link);
		this.bump(link.channel);
		this.setDirty();
	}

	/** Drops a depot from its channel, along with its known contents. */
	public void leave(LinkId id) {
		var link = this.byId.remove(id);
		// An unknown id changes nothing and bumps no channel.
		if (link == null) return;
		if (link.placer != null) {
			var placed = this.byPlacer.get(link.placer);
			if (placed != null) {
				placed.remove(id);
				if (placed.isEmpty()) this.byPlacer.remove(link.placer);
			}
		}
		var chunks = this.byChunk.get(id.world());
		if (chunks != null) {
			long chunk = ChunkPos.pack(id.pos().getX() >> 4, id.pos().getZ() >> 4);
			var here = chunks.get(chunk);
			if (here != null) {
				here.remove(id);
				if (here.isEmpty()) chunks.remove(chunk);
			}
		}
		var members = this.channels.get(link.channel);
		if (members != null) {
			members.remove(id);
			if (members.isEmpty()) this.channels.remove(link.channel);
		}
		this.bump(link.channel);
		this.setDirty();
	}

	public @Nullable Link link(LinkId id) {
		return this.byId.get(id);
	}

	public Collection<Link> members(DepotChannel channel) {
		var members = this.channels.get(channel);
		// Returns a live view of the channel's map. Joining or leaving that channel during
		// iteration makes the iteration throw.
		return members == null ? List.of() : members.values();
	}

	public List<Link> placedBy(UUID player) {
		var ids = this.byPlacer.get(player);
		if (ids == null) return List.of();
		var stood = new ArrayList<Link>(ids.size());
		for (var id : ids) {
			var link = this.byId.get(id);
			// Ids with no link are skipped.
			if (link != null) stood.add(link);
		}
		return stood;
	}

	/** Every link, in every channel. */
	public List<Link> all() {
		return new ArrayList<>(this.byId.values());
	}

	public void stamp(Link link, long time) {
		link.lastSeen = time;
	}

	/** Records what a depot holds; returns whether anything changed. */
	public boolean seen(Link link, List<Stored> items, List<DepotNetwork.StoredFluid> fluids) {
		// Kinds beyond MAX_KINDS are dropped before comparing, so a stored list never holds more
		// than 2048 kinds.
		if (items.size() > DepotNetwork.MAX_KINDS) items = items.subList(0, DepotNetwork.MAX_KINDS);
		// an answer with nothing new in it must not bump the listing
		if (sameItems(link.items, items) && link.fluids.equals(fluids)) return false;
		link.items = List.copyOf(items);
		link.fluids = List.copyOf(fluids);
		this.bump(link.channel);
		this.setDirty();
		return true;
	}

	/**
	 * The comparison is order-sensitive: the same kinds in a different order count as a change.
	 * Prototypes are compared by item and components, not by their own stack size.
	 */
	static boolean sameItems(List<Stored> a, List<Stored> b) {
		if (a.size() != b.size()) return false;
		for (int i = 0; i < a.size(); i++)
			if (a.get(i).count() != b.get(i).count()
					|| !ItemStack.isSameItemSameComponents(a.get(i).item(), b.get(i).item()))
				return false;
		return true;
	}

	/** The state of a channel as it was when last looked at, created fresh as {Long.MIN_VALUE, 0}. */
	long[] watchState(DepotChannel channel) {
		// Long.MIN_VALUE differs from any counter changes() returns, since those start at 0 and
		// only grow, so a fresh state always looks stale.
		return this.watched.computeIfAbsent(channel, c -> new long[] { Long.MIN_VALUE, 0 });
	}

	/** Forgets what was seen, so the next {@link #watchState} of each channel starts fresh. */
	void forgetWatches() {
		this.watched.clear();
	}

	public long changes(DepotChannel channel) {
		return this.changes.getOrDefault(channel, 0L);
	}

	void bump(DepotChannel channel) {
		// The first bump takes a channel from 0 to 1. Counters are not saved and restart at 0
		// after a reload.
		this.changes.merge(channel, 1L, Long::sum);
	}

	public int size() {
		return this.byId.size();
	}
}
