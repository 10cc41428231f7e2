package com.belvatix.cover;

import com.belvatix.machine.PowerBalance;
import com.belvatix.wireless.WirelessGrid;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * One cover: its type plus all the parameters the types share.
 *
 * What the fields mean depends on {@code type}:
 * <ul>
 *   <li>a filter passes only what it matches: {@code filter} (one item, made
 *       component-exact by {@code exactFilter}), {@code tag} or
 *       {@code tagPattern} (a wildcard pattern), {@code fluid} or
 *       {@code fluidTag};
 *   <li>{@code amount} is a robot arm's stack size, a regulator's
 *       mB-per-transfer or a steam valve's rate;
 *   <li>{@code low}/{@code high} (percent) are a detector's thresholds;
 *   <li>{@code importing} is the direction the amount, channel and threshold
 *       cycles flip at their end;
 *   <li>{@code display} is a screen's text; {@code facade} is a facade's
 *       copied block;
 *   <li>{@code channel} 0 to 15 is a wireless cover's channel;
 *   <li>{@code transfer}/{@code redstone}/{@code blacklist} are the per-cover
 *       automation modes (see {@link Transfer} and {@link Redstone}).
 * </ul>
 */
public final class Cover {

    /** How a transfer-capable cover's automation treats its slot. */
    public enum Transfer {
        /**
         * Ordinals are saved, so reordering or inserting constants changes what saved covers load
         * as.
         */
        EXACT,
        ANY,
        KEEP;

        /**
         * Wraps after the last constant: KEEP goes back to EXACT.
         */
        public Transfer next() { return values()[(ordinal() + 1) % values().length]; }

        public String translationKey() {
            // The key is built from the constant's name, so renaming a constant needs a new
            // translation.
            return "gui.belvatix.transfer_" + name().toLowerCase(Locale.ROOT);
        }
    }

    /** When a cover's automation runs, off the block's redstone signal. */
    public enum Redstone {
        /**
         * Ordinals are saved, as with Transfer, so the order of constants must stay fixed.
         */
        ALWAYS, WITH_SIGNAL, WITHOUT_SIGNAL;

        public boolean allows(boolean powered) {
            // WITH_SIGNAL runs only when powered, WITHOUT_SIGNAL only when unpowered, and ALWAYS
            // ignores the signal.
            return this == ALWAYS || powered == (this == WITH_SIGNAL);
        }

        public Redstone next() { return values()[(ordinal() + 1) % values().length]; }

        public String translationKey() {
            return "gui.belvatix.cover_redstone_" + name().toLowerCase(Locale.ROOT);
        }
    }

    public final CoverType type;
    public boolean importing;
    public @Nullable Item filter;
    /** A component-exact filter: matched by item and data components, where
        {@link #filter} matches by item alone. */
    public @Nullable ItemResource exactFilter;
    public @Nullable TagKey<Item> tag;
    /** A wildcard tag pattern; when non-null it overrides {@link #tag} and
        {@link #fluidTag}. Only patterns passing {@link #validPattern} are kept. */
    public @Nullable String tagPattern;
    /** {@link #tagPattern} compiled to a regex, built on first match and reset
        whenever the pattern is set. */
    private @Nullable Pattern compiledPattern;
    public @Nullable Fluid fluid;
    public int signal;
    /** The amount setting advanced by {@link #cycle()}. */
    public int amount;
    public int low = 10;
    public int high = 90;
    /** -1 when unset; saved only when set. */
    public int exact = -1;
    public boolean tripped;
    public Component display = Component.empty();
    public @Nullable BlockState facade;
    public int channel;
    public @Nullable UUID owner;
    public String ownerName = "";
    /** Inverts the tag match: matches are rejected and misses pass. */
    public boolean blacklist;
    public Transfer transfer = Transfer.EXACT;
    public Redstone redstone = Redstone.ALWAYS;
    /** The fluid tag a {@link CoverType#FLUID_TAG_FILTER} passes. */
    public @Nullable TagKey<Fluid> fluidTag;
    public int mode;

    /** Wireless covers: the owner of the frequency; blank when unset. */
    public String frequencyOwner = "";

    public final WirelessGrid.Placer frequencyPlacer = new WirelessGrid.Placer();

    /** Does the cover let this item through? Empty filters pass everything. */
    public boolean passes(ItemResource resource) {
        if (filter == null) return true;
        // The exact filter is consulted only while a plain filter is also set.
        return exactFilter != null ? exactFilter.equals(resource) : resource.is(filter);
    }

    public boolean passes(ItemStack stack) {
        if (filter == null) return true;
        return exactFilter != null ? exactFilter.equals(ItemResource.of(stack)) : stack.is(filter);
    }

    /** Set the filter from a held stack: a different item filters by item type;
        pressing the same item again filters by the exact stack; a third press
        clears the filter. */
    public net.minecraft.network.chat.Component setFilterFrom(ItemStack stack) {
        // A new item drops any exact filter, so the exact half always belongs to the current item.
        if (filter != stack.getItem()) {
            filter = stack.getItem();
            exactFilter = null;
            return net.minecraft.network.chat.Component.translatable(
                    "message.belvatix.filter_set", stack.getHoverName());
        }
        if (exactFilter == null) {
            exactFilter = ItemResource.of(stack);
            return net.minecraft.network.chat.Component.translatable(
                    "message.belvatix.filter_set_exact", stack.getHoverName());
        }
        // The third press of the same item clears both halves.
        filter = null;
        exactFilter = null;
        return net.minecraft.network.chat.Component.translatable("message.belvatix.filter_cleared");
    }

    /** Robot arms' stack sizes, in cycle order. */
    public static final int[] ARM_AMOUNTS = {1, 8, 16, 32, 64};

    /** Fluid regulators' mB-per-transfer, before scaling by the type's rate. */
    public static final int[] REGULATOR_AMOUNTS = {10, 100, 250, 1000};

    /** Low/high percent pairs a detector offers. */
    public static final int[][] THRESHOLDS = {{10, 90}, {25, 75}, {50, 50}, {0, 100}};

    public Cover(CoverType type) {
        this.type = type;
        // Regulators start at 100 mB scaled by their rate, steam valves at
        // their second rate, everything else at 1.
        this.amount = type.kind == CoverType.FLUID_REGULATOR ? 100 * type.rate
                : type == CoverType.STEAM_VALVE ? PowerBalance.STEAM_VALVE_RATES[1] : 1;
        // Storage exists only on STORAGE covers; everywhere else it stays null.
        this.storage = type == CoverType.STORAGE
                ? NonNullList.withSize(STORAGE_SLOTS, ItemStack.EMPTY) : null;
    }

    /** Does this cover use an amount setting? */
    public boolean hasAmount() {
        return type.kind == CoverType.ROBOT_ARM || type.kind == CoverType.FLUID_REGULATOR
                || type == CoverType.STEAM_VALVE;
    }

    /** Advance the amount; the cycle ends by flipping {@link #importing}. */
    public void cycle() {
        // Covers that are neither regulators nor steam valves fall back to the arm amounts.
        int[] cycle = type.kind == CoverType.FLUID_REGULATOR ? REGULATOR_AMOUNTS
                : type == CoverType.STEAM_VALVE ? PowerBalance.STEAM_VALVE_RATES : ARM_AMOUNTS;
        // Regulator steps scale by the type's rate.
        int scale = type.kind == CoverType.FLUID_REGULATOR ? type.rate : 1;
        int index = 0;
        while (index < cycle.length && cycle[index] * scale != amount) index++;
        // A loaded or otherwise off-cycle amount restarts at the first step without flipping the
        // direction.
        if (index == cycle.length) {            // unknown amount: start the cycle
            amount = cycle[0] * scale;
        } else if (index == cycle.length - 1) { // end of cycle: reset and flip dir
            amount = cycle[0] * scale;
            importing = !importing;
        } else {
            amount = cycle[index + 1] * scale;
        }
    }

    /** Does this cover move items or fluids? */
    public boolean isTransfer() {
        return type.kind == CoverType.CONVEYOR || type.kind == CoverType.PUMP
                || type.kind == CoverType.ROBOT_ARM || type.kind == CoverType.FLUID_REGULATOR;
    }

    /** Does the per-cover redstone mode let this face move right now? */
    public boolean mayMove(Level level, BlockPos pos) {
        // ALWAYS returns early and skips the neighbour signal lookup.
        return redstone == Redstone.ALWAYS || redstone.allows(level.hasNeighborSignal(pos));
    }

    /** Transfer-capable covers that have Exact/Any/Keep to cycle. */
    public boolean hasTransferModes() {
        return type.kind == CoverType.ROBOT_ARM || type.kind == CoverType.FLUID_REGULATOR;
    }

    /** Is this a filter cover? */
    public boolean isFilter() {
        return type.kind == CoverType.ITEM_FILTER || type.kind == CoverType.TAG_FILTER
                || type.kind == CoverType.FLUID_FILTER || type.kind == CoverType.FLUID_TAG_FILTER;
    }

    /** Is this a wireless cover? */
    public boolean isWireless() {
        return type.kind == CoverType.WIRELESS_ITEM || type.kind == CoverType.WIRELESS_FLUID
                || type.kind == CoverType.WIRELESS_REDSTONE;
    }

    /** Advance a wireless cover's channel; the cycle ends by flipping
        {@link #importing}, like the amount cycle. */
    public void cycleChannel() {
        // Channels run 0 to 15. Only the wrap from 15 to 0 flips the direction.
        channel = (channel + 1) % 16;
        if (channel == 0) importing = !importing;
    }

    /** Is this one of the advanced detectors? */
    public boolean isAdvancedDetector() {
        return type.kind == CoverType.ADVANCED_ENERGY_DETECTOR
                || type.kind == CoverType.ADVANCED_ITEM_DETECTOR
                || type.kind == CoverType.ADVANCED_FLUID_DETECTOR;
    }

    /** Cycle the detector thresholds, ending by flipping {@link #importing}. */
    public void cycleThresholds() {
        // This has the same shape as cycle(). An unknown pair goes to {10, 90} without flipping,
        // and {0, 100} wraps to {10, 90} and flips.
        int index = 0;
        while (index < THRESHOLDS.length
                && (THRESHOLDS[index][0] != low || THRESHOLDS[index][1] != high)) index++;
        if (index == THRESHOLDS.length) {
            index = 0;
        } else if (index == THRESHOLDS.length - 1) {
            index = 0;
            importing = !importing;
        } else {
            index++;
        }
        low = THRESHOLDS[index][0];
        high = THRESHOLDS[index][1];
    }

    public void save(ValueOutput output) {
        // The type is stored by enum name, so renaming a CoverType constant makes its saved covers
        // fail to load.
        output.putString("type", type.name());
        output.putBoolean("importing", importing);
        if (filter != null) {
            output.putString("filter", BuiltInRegistries.ITEM.getKey(filter).toString());
        }
        if (exactFilter != null) {
            // The exact filter is stored as a one-item stack; only the item and its components
            // matter.
            output.store("exact_filter", ItemStack.CODEC, exactFilter.toStack(1));
        }
        if (fluid != null) {
            output.putString("fluid", BuiltInRegistries.FLUID.getKey(fluid).toString());
        }
        if (tag != null) output.putString("tag", tag.location().toString());
        if (tagPattern != null) output.putString("tag_pattern", tagPattern);
        output.putInt("signal", signal);
        if (exact >= 0) output.putInt("exact", exact);
        output.putInt("amount", amount);
        output.putInt("low", low);
        output.putInt("high", high);
        output.putBoolean("tripped", tripped);
        // Display text is written only for screens; other types load an empty text.
        if (type == CoverType.SCREEN) output.store("display", ComponentSerialization.CODEC, display);
        if (facade != null) output.store("facade", BlockState.CODEC, facade);
        output.putInt("channel", channel);
        output.putInt("mode", mode);
        if (!frequencyOwner.isEmpty()) output.putString("frequency_owner", frequencyOwner);
        if (!frequencyOwner.isEmpty()) frequencyPlacer.save(output);
        if (owner != null) output.putString("owner", owner.toString());
        if (!ownerName.isEmpty()) output.putString("owner_name", ownerName);
        if (blacklist) output.putBoolean("blacklist", true);
        // Defaults are omitted. Load reads a missing key as ordinal 0, which is the default.
        if (transfer != Transfer.EXACT) output.putInt("transfer", transfer.ordinal());
        if (redstone != Redstone.ALWAYS) output.putInt("redstone", redstone.ordinal());
        if (fluidTag != null) output.putString("fluid_tag", fluidTag.location().toString());
        if (storage != null) ContainerHelper.saveAllItems(output, storage);
    }

    /** A filter's component-exact half, recovered from its saved item — kept
        only while it is still of the plain filter's item. */
    public static @Nullable ItemResource exactFilter(ValueInput input, @Nullable Item filter) {
        // The exact half is dropped if the plain filter is missing or names another item. That
        // keeps the exact half always of the filter's item.
        return input.read("exact_filter", ItemStack.CODEC)
                .filter(stack -> filter != null && stack.is(filter))
                .map(ItemResource::of).orElse(null);
    }

    public static @Nullable Cover load(ValueInput input) {
        CoverType type;
        try {
            // A missing type reads as "", and valueOf rejects it like an unknown name, so the
            // cover loads as null.
            type = CoverType.valueOf(input.getStringOr("type", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The constructor's per-type defaults, such as amount and storage, serve as fallbacks for
        // keys missing below.
        Cover cover = new Cover(type);
        cover.importing = input.getBooleanOr("importing", false);
        // Unparseable ids are skipped. Unknown ids resolve to air, which is discarded too.
        cover.filter = input.getString("filter")
                .map(Identifier::tryParse)
                .map(BuiltInRegistries.ITEM::getValue)
                .filter(item -> item != Items.AIR)
                .orElse(null);
        // This must follow the filter, since the exact half is checked against it.
        cover.exactFilter = exactFilter(input, cover.filter);
        cover.fluid = input.getString("fluid")
                .map(Identifier::tryParse)
                .map(BuiltInRegistries.FLUID::getValue)
                .filter(fluid -> fluid != Fluids.EMPTY)
                .orElse(null);
        cover.tag = input.getString("tag")
                .map(Identifier::tryParse)
                .map(id -> TagKey.create(Registries.ITEM, id))
                .orElse(null);
        // Going through the setter drops saved patterns that fail validPattern and resets the
        // compiled cache.
        cover.setTagPattern(input.getString("tag_pattern").orElse(null));
        cover.signal = input.getIntOr("signal", 0);
        cover.exact = input.getIntOr("exact", -1);
        cover.owner = input.getString("owner").map(s -> {
            try {
                // A malformed UUID loads as no owner rather than failing the whole cover.
                return UUID.fromString(s);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }).orElse(null);
        cover.ownerName = input.getStringOr("owner_name", "");
        // The amount is not checked against the cycle here; cycle() restarts any unknown value.
        cover.amount = input.getIntOr("amount", cover.amount);
        cover.low = input.getIntOr("low", cover.low);
        cover.high = input.getIntOr("high", cover.high);
        cover.tripped = input.getBooleanOr("tripped", false);
        cover.display = input.read("display", ComponentSerialization.CODEC).orElse(Component.empty());
        cover.facade = input.read("facade", BlockState.CODEC).orElse(null);
        cover.channel = input.getIntOr("channel", 0);
        cover.blacklist = input.getBooleanOr("blacklist", false);
        // Out-of-range saved ordinals wrap around instead of throwing.
        cover.transfer = Transfer.values()[
                Math.floorMod(input.getIntOr("transfer", 0), Transfer.values().length)];
        cover.redstone = Redstone.values()[
                Math.floorMod(input.getIntOr("redstone", 0), Redstone.values().length)];
        cover.fluidTag = input.getString("fluid_tag")
                .map(Identifier::tryParse)
                .map(id -> TagKey.create(Registries.FLUID, id))
                .orElse(null);
        cover.mode = input.getIntOr("mode", 0);
        cover.frequencyOwner = input.getStringOr("frequency_owner", "");
        cover.frequencyPlacer.load(input);
        // Only STORAGE covers have a list to fill.
        if (cover.storage != null) ContainerHelper.loadAllItems(input, cover.storage);
        return cover;
    }

    /** Set (or clear) the wildcard pattern; blank or invalid patterns clear it.
        A non-null pattern supersedes the exact {@code tag}. */
    public void setTagPattern(@Nullable String pattern) {
        this.tagPattern = pattern == null || pattern.isEmpty() || !validPattern(pattern) ? null : pattern;
        // A stale compiled regex would keep matching the old pattern.
        this.compiledPattern = null;   // recompile on next match
    }

    /** A tag pattern is lowercase [a-z0-9_/.:-] and the '*' wildcard — nothing
        else — within a length cap. */
    public static boolean validPattern(String pattern) {
        // Uppercase is rejected, so callers lowercase first. ":" and "/" are allowed so that full
        // ids pass.
        return pattern.length() <= TAG_TEXT_MAX
                && pattern.chars().allMatch(c -> (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                        || "_-./:*".indexOf(c) >= 0);
    }

    /** Does any of these tags match the pattern? The pattern is globbed to a
        regex once per change and applied to "namespace:path". */
    private boolean fits(Stream<? extends TagKey<?>> tags) {
        // Callers invoke this only with a non-null tagPattern.
        if (compiledPattern == null) {
            StringBuilder regex = new StringBuilder();
            for (String part : tagPattern.split("\\*", -1)) {
                if (!regex.isEmpty()) regex.append(".*");
                regex.append(Pattern.quote(part));
            }
            compiledPattern = Pattern.compile(regex.toString());
        }
        Pattern re = compiledPattern;
        // matches() needs the whole id to fit, so "c:ingots" does not match "c:ingots/iron"
        // without a trailing '*'.
        return tags.anyMatch(tag -> re.matcher(tag.location().toString()).matches());
    }

    /** Does this cover's tag (wildcard pattern or exact) admit a holder? */
    public boolean passesTag(Holder<Item> holder) {
        // Blacklist inverts the match. With neither a pattern nor a tag, everything passes, even
        // in blacklist mode.
        if (tagPattern != null) return fits(holder.tags()) != blacklist;
        return tag == null || holder.is(tag) != blacklist;
    }

    /** The fluid counterpart: a {@code #c:water}-style exact tag or a wildcard
        pattern over "namespace:path". */
    public boolean passesFluidTag(Fluid fluid) {
        var holder = fluid.builtInRegistryHolder();
        // Item and fluid filters share the same pattern field and the same cache.
        if (tagPattern != null) return fits(holder.tags()) != blacklist;
        return fluidTag == null || holder.is(fluidTag) != blacklist;
    }

    /** The editable tag text: the wildcard pattern if set, else the exact
        tag's id. Fluid-tag covers show their own tag. */
    public String tagText() {
        if (tagPattern != null) return tagPattern;
        TagKey<?> active = type.kind == CoverType.FLUID_TAG_FILTER ? fluidTag : tag;
        // An over-long tag id shows as a blank field.
        String text = active == null ? "" : active.location().toString();
        return text.length() <= TAG_TEXT_MAX ? text : "";
    }

    /** Apply what was typed: any '*' makes it a wildcard pattern; a tag
        without a namespace defaults to {@code c:}; any other id becomes an
        exact tag; blank clears. False when the text is rejected. Fluid-tag
        covers set their own tag slot. */
    public boolean setTagText(String text) {
        // "#C:Ingots" becomes "c:ingots", and "ingots/iron" becomes "c:ingots/iron". Blank text
        // stays blank.
        String t = text.strip().toLowerCase(Locale.ROOT);
        if (t.startsWith("#")) t = t.substring(1);
        if (!t.isEmpty() && t.indexOf(':') < 0) t = "c:" + t;
        // More than one ':' is rejected before parsing.
        if (!validPattern(t) || t.chars().filter(c -> c == ':').count() > 1) return false;
        boolean fluid = type.kind == CoverType.FLUID_TAG_FILTER;
        if (!t.isEmpty() && t.indexOf('*') < 0) {
            Identifier id = Identifier.tryParse(t);
            // Text can pass validPattern yet still fail parsing, for example with a '/' in the
            // namespace.
            if (id == null) return false;
            setTagPattern(null);
            if (fluid) fluidTag = TagKey.create(Registries.FLUID, id);
            else tag = TagKey.create(Registries.ITEM, id);
            return true;
        }
        // This is reached by wildcards and by blank text; setTagPattern clears blank, so blank
        // removes both the pattern and this kind's exact tag.
        setTagPattern(t);
        if (fluid) fluidTag = null;
        else tag = null;
        return true;
    }

    /** The length bound of tag patterns and shown tag ids ("namespace:path"). */
    public static final int TAG_TEXT_MAX = 96;

    /** The storage cover's slots; null for every other type. Saved with the
        rest. */
    public static final int STORAGE_SLOTS = 9;
    public final @Nullable NonNullList<ItemStack> storage;
}
