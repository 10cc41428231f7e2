package com.belvatix.index;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.energy.VoltageTier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jspecify.annotations.Nullable;

/**
 * Which machines each player has placed, by dimension and position, persisted with the
 * overworld's saved data.
 */
@EventBusSubscriber(modid = "belvatix")
public final class OwnedMachines extends SavedData {

    private record Entry(UUID owner, String dimension, long pos, Identifier item) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("owner").forGetter(Entry::owner),
                Codec.STRING.fieldOf("dimension").forGetter(Entry::dimension),
                Codec.LONG.fieldOf("pos").forGetter(Entry::pos),
                Identifier.CODEC.fieldOf("item").forGetter(Entry::item)
        ).apply(i, Entry::new));
    }

    /**
     * Saved as a flat list. On load, a later entry for the same place replaces an earlier one.
     * Saved order follows the hash map's iteration.
     */
    private static final Codec<OwnedMachines> CODEC = Entry.CODEC.listOf()
            .xmap(OwnedMachines::new, machines -> List.copyOf(machines.byPlace.values()));
    public static final SavedDataType<OwnedMachines> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("belvatix", "owned_machines"),
            OwnedMachines::new, CODEC);

    private final Map<String, Entry> byPlace = new HashMap<>();

    public OwnedMachines() {}

    private OwnedMachines(List<Entry> entries) {
        for (Entry entry : entries) byPlace.put(key(entry.dimension(), entry.pos()), entry);
    }

    /**
     * Identifiers hold no spaces, so the space separates the dimension from the packed position,
     * giving one entry per place.
     */
    private static String key(String dimension, long pos) {
        return dimension + " " + pos;
    }

    private static String dimension(ServerLevel level) {
        return level.dimension().identifier().toString();
    }

    public static OwnedMachines get(MinecraftServer server) {
        // Kept in the overworld's storage, so one instance covers every dimension; an empty one is
        // made when none is saved.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Record a placement; syncs the player only when they had no such machine placed before. */
    public static void placed(ServerPlayer player, ServerLevel level, BlockPos pos, Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        OwnedMachines owned = get(level.getServer());
        Set<Identifier> before = owned.items(player.getUUID());
        // This is read before the put, so the sync fires only for an item new to this player. A
        // put at a place already tracked replaces the entry of whoever owned it.
        owned.byPlace.put(key(dimension(level), pos.asLong()),
                new Entry(player.getUUID(), dimension(level), pos.asLong(), id));
        owned.setDirty();
        if (!before.contains(id)) sync(player);
    }

    /** Forget a removed machine; its owner, if online, is synced when they no longer have
     *  any of that machine placed. */
    public static void removed(ServerLevel level, BlockPos pos) {
        OwnedMachines owned = get(level.getServer());
        Entry gone = owned.byPlace.remove(key(dimension(level), pos.asLong()));
        // An unknown place leaves nothing to save or sync.
        if (gone == null) return;
        owned.setDirty();
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(gone.owner());
        // An offline owner gets nothing here and is synced on login instead. The sync fires only
        // once the last of that item is gone.
        if (owner != null && !owned.items(gone.owner()).contains(gone.item())) sync(owner);
    }

    /** The machine items the given player has placed. */
    public Set<Identifier> items(UUID player) {
        // Scans every player's entries; the set drops duplicate items.
        Set<Identifier> items = new LinkedHashSet<>();
        for (Entry entry : byPlace.values()) {
            if (entry.owner().equals(player)) items.add(entry.item());
        }
        return items;
    }

    @SubscribeEvent
    static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are synced.
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    /** Send the player the machine items they have placed. */
    public static void sync(ServerPlayer player) {
        IndexNet.OWNED.sendTo(player, new IndexNet.Owned(
                new ArrayList<>(get(player.level().getServer()).items(player.getUUID()))));
    }

    /**
     * Whether one of the owned machines matches a station of the recipe and reaches the
     * recipe's tier. Null when the recipe has no tier or no stations.
     */
    public static @Nullable Boolean canRun(Set<Item> owned, List<ItemStack> stations,
                                           @Nullable VoltageTier recipeTier) {
        // Null means the check does not apply and is distinct from false.
        return recipeTier == null || stations.isEmpty() ? null : runs(owned, stations, recipeTier);
    }

    /** Like {@link #canRun}, but a recipe without a tier counts as ULV. */
    public static boolean ownsFor(Set<Item> owned, List<ItemStack> stations,
                                  @Nullable VoltageTier recipeTier) {
        return runs(owned, stations, recipeTier == null ? VoltageTier.ULV : recipeTier);
    }

    private static boolean runs(Set<Item> owned, List<ItemStack> stations, VoltageTier tier) {
        for (Item made : owned) {
            Item aka = IndexStations.stationOf(made);
            for (ItemStack station : stations) {
                // A placed machine matches either the station its item maps to or its own item
                // directly.
                if (station.getItem() != aka && station.getItem() != made) continue;
                VoltageTier machine = tierOf(made); // null: no readable tier, counts for any
                // The tier comes from the placed item, not the station, and is compared by enum
                // declaration order.
                if (machine == null || machine.ordinal() >= tier.ordinal()) return true;
            }
        }
        return false;
    }

    /**
     * The tier a machine runs at, read from the first word of its item id: steam, bronze and
     * high-pressure machines count as ULV, otherwise the word must name a tier. Null when it
     * names none.
     */
    public static @Nullable VoltageTier tierOf(Item machine) {
        String path = BuiltInRegistries.ITEM.getKey(machine).getPath();
        int caret = path.indexOf('_');
        // No underscore, or one at the very start, leaves no first word; "furnace", for example,
        // gives null.
        if (caret <= 0) return null; // no prefix to read a tier from
        String prefix = path.substring(0, caret);
        if (prefix.equals("steam") || prefix.equals("bronze")) return VoltageTier.ULV;
        // The first word here is only "high", so the two-word prefix is checked against the whole
        // path.
        if (path.startsWith("high_pressure_")) return VoltageTier.ULV;
        for (VoltageTier tier : VoltageTier.values()) {
            // The match is case-insensitive, so a lower-case word in the id matches the enum name.
            if (tier.name().equalsIgnoreCase(prefix)) return tier;
        }
        return null;
    }
}
