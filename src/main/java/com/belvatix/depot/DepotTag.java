package com.belvatix.depot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.cover.CoverType;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/** settings of a placed depot tag: owner, channel, priority, filter and the storage block it is bound to */
public record DepotTag(CoverType type, String owner, String ownerName, int channel, int priority,
                       ItemStack filter, boolean exact, Optional<String> filterTag, boolean blacklist, int fillMark,
                       long order, String block, Optional<UUID> placer) {

    /**
     * Decoding accepts only enum names that are depot tag types. Any other name fails with an
     * error instead of throwing.
     */
    static final Codec<CoverType> TYPE_CODEC = Codec.STRING.comapFlatMap(name -> {
        try {
            CoverType type = CoverType.valueOf(name);
            return DepotTier.isTag(type) ? DataResult.success(type) : DataResult.error(() -> "Not a Depot Tag: " + name);
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Unknown cover " + name);
        }
    }, Enum::name);

    /**
     * Only type and owner are required. A malformed filter decodes leniently to the empty stack
     * instead of failing the whole tag.
     */
    public static final Codec<DepotTag> CODEC = RecordCodecBuilder.create(i -> i.group(
            TYPE_CODEC.fieldOf("type").forGetter(DepotTag::type),
            Codec.STRING.fieldOf("owner").forGetter(DepotTag::owner),
            Codec.STRING.optionalFieldOf("owner_name", "").forGetter(DepotTag::ownerName),
            Codec.INT.optionalFieldOf("channel", 0).forGetter(DepotTag::channel),
            Codec.INT.optionalFieldOf("priority", 0).forGetter(DepotTag::priority),
            ItemStack.OPTIONAL_CODEC.lenientOptionalFieldOf("filter", ItemStack.EMPTY).forGetter(DepotTag::filter),
            Codec.BOOL.optionalFieldOf("exact", false).forGetter(DepotTag::exact),
            Codec.STRING.optionalFieldOf("filter_tag").forGetter(DepotTag::filterTag),
            Codec.BOOL.optionalFieldOf("blacklist", false).forGetter(DepotTag::blacklist),
            Codec.INT.optionalFieldOf("fill_mark", DepotTag.NO_MARK).forGetter(DepotTag::fillMark),
            Codec.LONG.optionalFieldOf("order", 0L).forGetter(DepotTag::order),
            Codec.STRING.optionalFieldOf("block", "").forGetter(DepotTag::block),
            UUIDUtil.CODEC.optionalFieldOf("placer").forGetter(DepotTag::placer)
    ).apply(i, DepotTag::new));

    /** fresh tag on channel 0 with an empty filter, which lets anything through */
    public static DepotTag placed(CoverType type, String owner, String ownerName, long order) {
        // With no placer, holder always returns the owner, so a freshly placed tag is never
        // dormant.
        return new DepotTag(type, owner, ownerName, 0, 0, ItemStack.EMPTY, false, Optional.empty(),
                false, NO_MARK, order, "", Optional.empty());
    }

    /** storage identity of a block: a bus identity, else the block entity type, else the block id */
    public static String identity(BlockState state, @Nullable BlockEntity entity) {
        // A bus identity wins over the block entity type. The "be:" prefix keeps block entity keys
        // from colliding with block ids.
        String bus = DepotBusLinks.identity(entity);
        if (bus != null)
            return bus;
        if (entity != null)
            return "be:" + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(entity.getType());
        // all cauldron variants share one identity
        if (state.getBlock() instanceof AbstractCauldronBlock)
            return "minecraft:cauldron";
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    public static String identity(Level level, BlockPos pos) {
        return identity(level.getBlockState(pos), level.getBlockEntity(pos));
    }

    /** owner of a team keyed tag while its placer is still on that team, null otherwise; other tags keep their owner */
    public static @Nullable String holder(Scoreboard scoreboard, String owner, @Nullable UUID placer,
                                          String placerName) {
        // A team-keyed tag with a known placer goes dormant once the placer leaves that team or
        // joins another. The lookup uses the placer's recorded name.
        if (placer != null && owner.startsWith("team:")) {
            PlayerTeam team = scoreboard.getPlayersTeam(placerName);
            return team != null && owner.equals("team:" + team.getName()) ? owner : null;
        }
        return owner;
    }

    public boolean dormant(Scoreboard scoreboard) {
        return holder(scoreboard, owner, placer.orElse(null), ownerName) == null;
    }

    /** the tag handed to a new owner key and placer */
    public DepotTag ownedBy(String key, UUID player, String name) {
        return new DepotTag(type, key, name, channel, priority, filter, exact, filterTag,
                blacklist, fillMark, order, block, Optional.of(player));
    }

    /** the key a tag answers to: a team key while its placer is still on that team, else the placer's id; other tags keep their owner */
    public static String ownerKey(Scoreboard scoreboard, String owner, @Nullable UUID placer, String placerName) {
        // Once the placer leaves the team, the tag answers to the placer's id string instead of
        // the team key.
        if (placer != null && owner.startsWith("team:")) {
            PlayerTeam team = scoreboard.getPlayersTeam(placerName);
            return team != null && owner.equals("team:" + team.getName())
                    ? owner : placer.toString();
        }
        return owner;
    }

    /** tier of the tag type, LV for types without one */
    public DepotTier tier() {
        DepotTier tier = DepotTier.of(type);
        return tier != null ? tier : DepotTier.LV;
    }

    public DepotChannel key() {
        return new DepotChannel(owner, channel);
    }

    /** true when the tag is not bound to a storage block yet or is bound to this one */
    public boolean on(String identity) {
        // An empty block string means unbound, so the tag accepts any storage until it is bound.
        return block.isEmpty() || block.equals(identity);
    }

    /** does the filter let this item through, the exact filter compares full ItemResource, item filter only item type, tag filter item tag and blacklist flips it */
    public boolean passes(ItemResource resource) {
        // With no filter everything passes, and the blacklist flag is then ignored.
        if (filter.isEmpty() && filterTag.isEmpty())
            return true;
        boolean match;
        // An item filter takes precedence over a tag filter when both are set.
        if (!filter.isEmpty())
            match = exact ? resource.matches(filter) : resource.getItem() == filter.getItem();
        else {
            // An unparseable tag id never matches, so a blacklisted bad tag lets everything
            // through.
            Identifier id = Identifier.tryParse(filterTag.get());
            match = id != null && resource.toStack(1).is(TagKey.create(Registries.ITEM, id));
        }
        // This is an XOR: the blacklist inverts the match result.
        return match != blacklist;
    }

    public DepotTag withChannel(int value) {
        return new DepotTag(type, owner, ownerName, Math.clamp(value, 0, MAX_CHANNEL), priority, filter, exact,
                filterTag, blacklist, fillMark, order, block, placer);
    }

    public DepotTag withPriority(int value) {
        // Priority is kept within -100..100.
        return new DepotTag(type, owner, ownerName, channel, Math.clamp(value, -MAX_PRIORITY, MAX_PRIORITY),
                filter, exact, filterTag, blacklist, fillMark, order, block, placer);
    }

    /** sets the filter, keeping a single item of the given stack */
    public DepotTag withFilter(ItemStack item, boolean exactly, Optional<String> tag) {
        // Only one item is stored, so the stack count never affects matching or storage.
        return new DepotTag(type, owner, ownerName, channel, priority,
                item.isEmpty() ? ItemStack.EMPTY : item.copyWithCount(1), exactly, tag, blacklist, fillMark,
                order, block, placer);
    }

    public DepotTag withBlacklist(boolean value) {
        return new DepotTag(type, owner, ownerName, channel, priority, filter, exact, filterTag, value, fillMark,
                order, block, placer);
    }

    public DepotTag withFillMark(int value) {
        // The fill mark is kept within 1..100. The default NO_MARK is the top of that range.
        return new DepotTag(type, owner, ownerName, channel, priority, filter, exact, filterTag, blacklist,
                Math.clamp(value, 1, 100), order, block, placer);
    }

    /** binds the tag to the storage block identity at pos */
    public DepotTag withStorage(Level level, BlockPos pos) {
        return new DepotTag(type, owner, ownerName, channel, priority, filter, exact, filterTag, blacklist, fillMark,
                order, identity(level, pos), placer);
    }

    /** records the placer's id and name */
    public DepotTag withPlacer(UUID id, String name) {
        // This also replaces ownerName, which holder and ownerKey use for the team lookup.
        return new DepotTag(type, owner, name, channel, priority, filter, exact, filterTag, blacklist, fillMark,
                order, block, Optional.of(id));
    }

    /** default fill mark */
    public static final int NO_MARK = 100;

    public static final int MAX_CHANNEL = 999;
    public static final int MAX_PRIORITY = 100;
}
