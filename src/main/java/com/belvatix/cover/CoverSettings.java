package com.belvatix.cover;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.drone.RemoteAccess;
import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;
import com.belvatix.machine.MachineSettings;
import com.belvatix.machine.PowerBalance;
import com.belvatix.remote.ReadoutCover;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;

import org.jspecify.annotations.Nullable;

/// The settings behind the cover configuration screen: which values an installed cover's kind
/// exposes ({@link #rows}), how to read and set them ({@link #get}/{@link #set}), the wire
/// messages that carry them ({@link #OPEN}/{@link #APPLY}), and the translation keys for
/// their values ({@link #valueKey}).
///
/// Which covers have settings is open-ended: other code adds kinds by calling {@link #extend}
/// and non-cover sources through {@link #addSource}.
public final class CoverSettings {

    /// One values slot a cover exposes.
    public enum Field {
        /// The cover's batch size or rate ([Cover#amount]); number.
        AMOUNT,
        /// Thresholds, 0-100; advanced detectors keep low at most high.
        LOW,
        HIGH,
        /// Wireless channel or readout relay, 0-15.
        CHANNEL,
        /// The sub-mode ([Cover#mode]): readout reading, wireless redstone gate. Choice.
        MODE,
        /// Flipped behavior ([Cover#importing]): inverted output, direction, receiving or
        /// the other mode. Choice, off/on.
        INVERTED,
        /// [Cover#blacklist]: the cover matches all but its list. Choice, off/on.
        BLACKLIST,
        /// Transmission's [Cover.Transfer] mode. Choice.
        TRANSFER,
        /// Transmission's [Cover.Redstone] gate. Choice.
        REDSTONE,
        /// An exact amount ([Cover#exact]) for vents and tallies.
        EXACT,
        /// A kind-specific slot added through {@link #extend}.
        CUSTOM
    }

    /// Settings for a kind {@link #rows} does not handle itself, kept out of that switch so
    /// the cover's own file owns it: the rows, reading the values, and writing one value
    /// back (already clamped to the row's range). {@link #valueKey} names enum-like values
    /// for the translated readout. Registered through {@link #extend}.
    public interface Extra {
        List<Row> rows(Cover cover);

        int get(Cover cover, Row row);

        void set(Cover cover, Row row, int value);

        default @Nullable String valueKey(Row row, int value) {
            return null;
        }
    }

    /// The registered settings, by cover kind.
    private static final Map<CoverType, Extra> EXTRAS = new ConcurrentHashMap<>();

    /// Registers the settings for a kind {@link #rows} does not handle itself, replacing any
    /// earlier registration for that kind (see {@link Extra}).
    public static void extend(CoverType type, Extra extra) {
        // A later registration for the same kind replaces the earlier one.
        EXTRAS.put(type, extra);
    }

    /// A non-cover source for the settings screen: something at a block side that supplies
    /// rows with their values and takes edits back. Every method receives the level, the
    /// block, and the side whose screen asked. Registered through {@link #addSource}.
    public interface Source {
        /// What this source shows at the side, `null` when nothing is here for it. Also used
        /// to route an applied edit to this source.
        @Nullable Found find(ServerLevel level, BlockPos pos, Direction side);

        /// Whether `player` may change the block at `pos`.
        boolean mayChange(ServerPlayer player, ServerLevel level, BlockPos pos, Direction side);

        /// Writes `values`, rows order, to the block behind the open screen.
        void apply(ServerPlayer player, ServerLevel level, BlockPos pos, Direction side, List<Integer> values);

        /// Names enum-like values of its `type`'s rows, answering `null` for the rows it does
        /// not name.
        default @Nullable String valueKey(String type, Row row, int value) {
            return null;
        }
    }

    /// What a {@link Source} found: its type for routing and the rows with current values.
    public record Found(String type, List<Row> rows, List<Integer> values) {}

    /// Registered settings sources, asked in order.
    private static final List<Source> SOURCES = new CopyOnWriteArrayList<>();

    /// Adds a settings [Source]; it stays until {@link #removeSource} is called.
    public static void addSource(Source source) {
        SOURCES.add(source);
    }

    /// Removes a registered source.
    public static void removeSource(Source source) {
        SOURCES.remove(source);
    }

    /// Reach within which settings may be applied.
    public static final double REACH = 8.0D;

    /// Whether `player` may use the block at `pos` ([RemoteAccess#mayUse]).
    static boolean mayUse(ServerPlayer player, BlockPos pos) {
        // Outside a server level, use is refused.
        return player.level() instanceof ServerLevel level && RemoteAccess.mayUse(player, level, pos);
    }

    private CoverSettings() {}

    /// Registers the payload with `modEventBus`.
    public static void register(IEventBus modEventBus) {
        CHANNEL.register(modEventBus);
    }

    /// A numeric row.
    private static Row number(Field field, String label, int min, int max) {
        // The label is the full translation key, e.g. "batch" becomes
        // "gui.belvatix.cover_settings.batch".
        return new Row(field, "gui.belvatix.cover_settings." + label, min, max, true);
    }

    /// A row of `count` choices.
    private static Row choice(Field field, String label, int count) {
        // A choice's range is 0 to count - 1, so count must be at least 1. With count 0 the range
        // is 0..-1, and Math.clamp throws because min exceeds max.
        return new Row(field, "gui.belvatix.cover_settings." + label, 0, count - 1, false);
    }

    /// A numeric row kept by an extension, labelled with the full translation key `label`.
    public static Row customNumber(String label, int min, int max) {
        return new Row(Field.CUSTOM, label, min, max, true);
    }

    /// A row of `count` choices kept by an extension, labelled with the full translation key `label`.
    public static Row customChoice(String label, int count) {
        return new Row(Field.CUSTOM, label, 0, count - 1, false);
    }

    /// The values slots an installed cover's kind exposes, empty when it has none. The set is
    /// packed into the screen's opening packet and rebuilt when an edit is applied.
    public static List<Row> rows(Cover cover) {
        List<Row> rows = new ArrayList<>();
        var kind = cover.type.kind;
        switch (kind) {
            case ROBOT_ARM -> rows.add(number(Field.AMOUNT, "batch", 1, 64));
            // The cap scales with the kind's rate: a rate of 4 allows up to 4000 mB.
            case FLUID_REGULATOR -> rows.add(number(Field.AMOUNT, "batch_mb", 1, 1000 * cover.type.rate));
            case STEAM_VALVE -> rows.add(number(
                    Field.AMOUNT,
                    "rate_mb",
                    1,
                    PowerBalance.STEAM_VALVE_RATES[PowerBalance.STEAM_VALVE_RATES.length - 1]));
            default -> {}
        }
        // The order rows are added here fixes which position each payload value lands in.
        if (cover.hasTransferModes()) rows.add(choice(Field.TRANSFER, "transfer", Cover.Transfer.values().length));
        if (cover.isTransfer()) {
            rows.add(choice(Field.INVERTED, "direction", 2));
            rows.add(choice(Field.REDSTONE, "redstone", Cover.Redstone.values().length));
        }
        if (cover.isAdvancedDetector()) {
            rows.add(number(Field.LOW, "low", 0, 100));
            rows.add(number(Field.HIGH, "high", 0, 100));
        }
        switch (kind) {
            case ENERGY_DETECTOR,
                    ITEM_DETECTOR,
                    FLUID_DETECTOR,
                    MAINTENANCE_ALARM,
                    MACHINE_CONTROLLER,
                    SHUTTER,
                    ADVANCED_ENERGY_DETECTOR,
                    ADVANCED_ITEM_DETECTOR,
                    ADVANCED_FLUID_DETECTOR ->
                rows.add(choice(Field.INVERTED, "inverted", 2));
            case ACTIVITY_DETECTOR, PLAYER_DETECTOR, POLLUTION_DETECTOR ->
                rows.add(choice(Field.INVERTED, "other_mode", 2));
            case BRIM -> rows.add(number(Field.HIGH, "brim", 1, 100));
            case WIRELESS_ITEM, WIRELESS_FLUID -> {
                rows.add(number(Field.CHANNEL, "channel", 0, 15));
                rows.add(choice(Field.INVERTED, "receiving", 2));
            }
            case WIRELESS_REDSTONE -> {
                rows.add(number(Field.CHANNEL, "channel", 0, 15));
                rows.add(choice(Field.INVERTED, "receiving", 2));
                rows.add(choice(Field.MODE, "gate", WirelessRedstone.Gate.values().length));
            }
            case READOUT -> {
                rows.add(choice(Field.MODE, "reading", ReadoutCover.readingCount()));
                rows.add(choice(Field.INVERTED, "inverted", 2));
                rows.add(number(Field.CHANNEL, "relay", 0, 15));
            }
            case ITEM_OVERFLOW_VENT -> rows.add(number(Field.EXACT, "keep_items", 0, 1_000_000));
            case FLUID_OVERFLOW_VENT -> rows.add(number(Field.EXACT, "keep_percent", 0, 100));
            case ITEM_TALLY -> {
                rows.add(number(Field.EXACT, "target_items", 1, 1_000_000));
                rows.add(choice(Field.INVERTED, "inverted", 2));
            }
            case FLUID_TALLY -> {
                rows.add(number(Field.EXACT, "target_mb", 1, 100_000_000));
                rows.add(choice(Field.INVERTED, "inverted", 2));
            }
            default -> {}
        }
        // Filters and vents get the all-but row after their kind's rows.
        if (cover.isFilter() || MeterCovers.isVent(kind))
            rows.add(choice(Field.BLACKLIST, "all_but", 2));
        var extra = EXTRAS.get(cover.type);
        // Extension rows go last, so the standard rows keep their positions.
        if (extra != null) rows.addAll(extra.rows(cover));
        return rows;
    }

    /// A standard field's value on `cover`, `0` for {@link Field#CUSTOM}.
    public static int get(Cover cover, Field field) {
        return switch (field) {
            case AMOUNT -> cover.amount;
            case LOW -> cover.low;
            case HIGH -> cover.high;
            case CHANNEL -> cover.channel;
            case MODE -> cover.mode;
            case INVERTED -> cover.importing ? 1 : 0;
            case BLACKLIST -> cover.blacklist ? 1 : 0;
            case TRANSFER -> cover.transfer.ordinal();
            case REDSTONE -> cover.redstone.ordinal();
            case EXACT -> MeterCovers.setting(cover);
            case CUSTOM -> 0;
        };
    }

    /// A row's value, read through its extension when the field is {@link Field#CUSTOM}
    /// (the row's minimum when the kind has none).
    public static int get(Cover cover, Row row) {
        if (row.field() == Field.CUSTOM) {
            var extension = EXTRAS.get(cover.type);
            // With no extension registered, a custom row reads as its minimum.
            return extension == null ? row.min() : extension.get(cover, row);
        }
        return get(cover, row.field());
    }

    /// Sets a row's value, clamped to its range, on the standard field or through its
    /// extension; on an advanced detector, moving one threshold past the other drags the
    /// other along.
    public static void set(Cover cover, Row row, int value) {
        // Clamping comes first, so extensions and the threshold drag only ever see in-range
        // values.
        var to = row.clamp(value);
        switch (row.field()) {
            case AMOUNT -> cover.amount = to;
            case LOW -> cover.low = to;
            case HIGH -> cover.high = to;
            case CHANNEL -> cover.channel = to;
            case MODE -> {
                // A readout switched to depot stock starts from channel 0, as ReadoutCover.step does.
                if (cover.type.kind == CoverType.READOUT && to != cover.mode
                        && ReadoutCover.Reading.values()[to] == ReadoutCover.Reading.DEPOT_STOCK) cover.amount = 0;
                cover.mode = to;
            }
            // Choice rows of 2 clamp to 0 or 1, and 1 means on.
            case INVERTED -> cover.importing = to == 1;
            case BLACKLIST -> cover.blacklist = to == 1;
            // The index is in bounds because the TRANSFER and REDSTONE rows span exactly 0 to
            // values().length - 1, and the value was clamped to that span.
            case TRANSFER -> cover.transfer = Cover.Transfer.values()[to];
            case REDSTONE -> cover.redstone = Cover.Redstone.values()[to];
            case EXACT -> cover.exact = to;
            case CUSTOM -> {
                var extension = EXTRAS.get(cover.type);
                if (extension != null) extension.set(cover, row, to);
            }
        }
        // Apply sets rows in order, so LOW is set before HIGH and each can drag the other. If a
        // payload sends low 80 and high 40 to an advanced detector, LOW 80 first raises HIGH to
        // 80, then HIGH 40 lowers LOW to 40, leaving both at 40.
        if (cover.low > cover.high
                && (row.field() == Field.LOW || row.field() == Field.HIGH)
                && cover.isAdvancedDetector()) {
            if (row.field() == Field.LOW) cover.high = cover.low;
            else cover.low = cover.high;
        }
    }

    /// Opens the settings screen of the cover on `face` for `player`; `false` when there is
    /// no cover or it has no rows.
    public static boolean open(ServerPlayer player, MachineBlockEntity machine, Direction face) {
        var cover = machine.cover(face);
        if (cover == null) return false;
        var rows = rows(cover);
        // A cover with no rows opens no screen.
        if (rows.isEmpty()) return false;
        List<Integer> values = new ArrayList<>(rows.size());
        for (var row : rows) values.add(get(cover, row));
        OPEN.sendTo(
                player,
                new Open(
                        machine.getBlockPos(),
                        face,
                        cover.type.name(),
                        rows,
                        values,
                        typedTag(cover) ? Optional.of(cover.tagText()) : Optional.empty()));
        return true;
    }

    /// Opens the settings screen of the first registered [Source] that finds rows at the
    /// clicked side; `false` when none does.
    public static boolean open(ServerPlayer player, ServerLevel level, BlockPos pos, Direction face) {
        for (var source : SOURCES) {
            var found = source.find(level, pos, face);
            // A source that finds nothing or only empty rows is skipped, and the next one is
            // asked.
            if (found != null && !found.rows().isEmpty()) {
                OPEN.sendTo(
                        player, new Open(pos.immutable(), face, found.type(), found.rows(), found.values()));
                return true;
            }
        }
        return false;
    }

    /// Applies an edit to the cover on the payload's side, or to a registered source when no
    /// cover is there. The cover's kind must match the payload's.
    private static void apply(ServerPlayer player, Apply apply) {
        // A block entity that is not a machine counts as no cover, so the edit goes to the
        // sources.
        var machine = player.level().getBlockEntity(apply.pos()) instanceof MachineBlockEntity at ? at : null;
        var cover = machine == null ? null : machine.cover(apply.face());
        if (cover == null) {
            applySource(player, apply);
            return;
        }
        // An edit for a different kind is dropped, so values meant for one cover are never applied
        // to another that now sits on this side.
        if (!cover.type.name().equals(apply.type())) return;
        // Wireless redstone may only be retuned by players the readout rules allow.
        if (cover.type.kind == CoverType.WIRELESS_REDSTONE && !ReadoutCover.mayTune(player.level(), cover, player))
            return;
        var rows = rows(cover);
        // Values are matched to rows by position, using the rows rebuilt from the cover now, not
        // the ones sent at opening. Changing the order in rows() therefore changes what each sent
        // value means. Extra values are ignored, and rows with no value keep their current value.
        for (int i = 0; i < rows.size() && i < apply.values().size(); i++)
            set(cover, rows.get(i), apply.values().get(i));
        // Tag text is written only for tag filters. Text sent for any other kind is ignored.
        if (typedTag(cover)) apply.text().ifPresent(cover::setTagText);
        // Covers are marked changed once, after every row is set.
        machine.coversChanged();
    }

    /// Whether the cover is a tag filter, whose tag text travels with its settings.
    public static boolean typedTag(Cover cover) {
        return cover.type.kind == CoverType.TAG_FILTER || cover.type.kind == CoverType.FLUID_TAG_FILTER;
    }

    /// Applies an edit to the first source that finds something at the side, mapping the sent
    /// values onto its rows clamped to their ranges, when the type matches and the player may
    /// change the block.
    private static void applySource(ServerPlayer player, Apply apply) {
        if (!(player.level() instanceof ServerLevel level)) return;
        for (var source : SOURCES) {
            var found = source.find(level, apply.pos(), apply.face());
            if (found == null) continue;
            if (found.type().equals(apply.type())
                    && source.mayChange(player, level, apply.pos(), apply.face())) {
                // Unsent positions keep their current values. Found's values must be at least as
                // long as its rows, or ArrayList.set throws.
                var values = new ArrayList<>(found.values());
                for (int i = 0; i < found.rows().size() && i < apply.values().size(); i++)
                    values.set(i, found.rows().get(i).clamp(apply.values().get(i)));
                source.apply(player, level, apply.pos(), apply.face(), values);
            }
            // Only the first source that finds something is used. A type mismatch or a refused
            // change drops the edit without asking later sources.
            return;
        }
    }

    /// A settings row: what is edited (field), its translation key (label), its valid span
    /// (min/max), and whether it is a number or a choice.
    public record Row(Field field, String label, int min, int max, boolean number) {

        /**
         * Fields travel as ordinals, so both sides must list Field in the same order. floorMod
         * maps any int to a field: with the 11 fields, -1 becomes CUSTOM and 12 becomes LOW.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Row> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT.map(i -> Field.values()[Math.floorMod(i, Field.values().length)], Field::ordinal),
                Row::field,
                ByteBufCodecs.STRING_UTF8,
                Row::label,
                ByteBufCodecs.VAR_INT,
                Row::min,
                ByteBufCodecs.VAR_INT,
                Row::max,
                ByteBufCodecs.BOOL,
                Row::number,
                Row::new);

        /// The value clamped to the row's range.
        public int clamp(int value) {
            return Math.clamp(value, min, max);
        }
    }

    /// An opening payload: where the cover sits, its kind name (which screen), the rows with
    /// their current values, and for tag filters the tag text.
    public record Open(BlockPos pos, Direction face, String type, List<Row> rows, List<Integer> values, Optional<String> text) {
        public Open(BlockPos pos, Direction face, String type, List<Row> rows, List<Integer> values) {
            this(pos, face, type, rows, values, Optional.empty());
        }

        /**
         * Rows and values are capped at 16 entries and the tag text at 96 characters. rows() plus
         * any extension rows must stay within 16, or the payload cannot be encoded.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC,
                Open::pos,
                Direction.STREAM_CODEC,
                Open::face,
                ByteBufCodecs.STRING_UTF8,
                Open::type,
                Row.CODEC.apply(ByteBufCodecs.list(16)),
                Open::rows,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(16)),
                Open::values,
                ByteBufCodecs.optional(ByteBufCodecs.stringUtf8(96)),
                Open::text,
                Open::new);
    }

    /// An applying payload: the cover this edits and the new value per row (clamped to each
    /// row's range when applied), plus the tag text for tag filters.
    public record Apply(BlockPos pos, Direction face, String type, List<Integer> values, Optional<String> text) {
        public Apply(BlockPos pos, Direction face, String type, List<Integer> values) {
            this(pos, face, type, values, Optional.empty());
        }

        public static final StreamCodec<RegistryFriendlyByteBuf, Apply> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC,
                Apply::pos,
                Direction.STREAM_CODEC,
                Apply::face,
                ByteBufCodecs.STRING_UTF8,
                Apply::type,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(16)),
                Apply::values,
                ByteBufCodecs.optional(ByteBufCodecs.stringUtf8(96)),
                Apply::text,
                Apply::new);
    }

    /// The network channel, protocol version "1".
    static final Channel CHANNEL = Channel.create("belvatix", "1");

    public static final Message<Open> OPEN = CHANNEL.toClient("cover_settings_open", Open.CODEC);
    public static final Message<Apply> APPLY = CHANNEL
            .toServer("cover_settings_apply", Apply.CODEC, CoverSettings::apply)
            .validate(Validators.withinReach(Apply::pos, REACH))
            .validate(Validators.rateLimit(10))
            .validate(
                    (player, apply) -> MachineSettings.mayEdit(player, player.level(), apply.pos())
                            ? null
                            : "may not edit the machine at "
                                    + apply.pos().toShortString())
            .validate(Validators.inSight(Apply::pos))
            .validate((player, apply) -> mayUse(player, apply.pos()) ? null : "protected");

    /// Maps an enum-like row value to its translation key. Custom rows ask the extension of the
    /// cover kind named by the routing `type` ([Open#type]), else the registered sources with
    /// `type` as it is; mode rows answer for wireless redstone and the
    /// readout; inverted and blacklist rows name on/off; transfer and redstone rows name
    /// theirs; other rows answer for nothing.
    public static @Nullable String valueKey(String type, Row row, int value) {
        if (row.field() == Field.CUSTOM) {
            var kind = type(type);
            var extension = kind == null ? null : EXTRAS.get(kind);
            // When the kind has an extension, its answer is final, even null, and sources are not
            // asked.
            if (extension != null) return extension.valueKey(row, value);
            for (var source : SOURCES) {
                // Sources are matched by the routing type as sent, a cover kind's name or not.
                var key = source.valueKey(type, row, value);
                if (key != null) return key;
            }
            return null;
        }
        return switch (row.field()) {
            // Only a MODE row whose label ends with "gate" is named as a wireless redstone gate.
            // Every other MODE row is named as a readout reading.
            case MODE -> row.label().endsWith("gate")
                    ? WirelessRedstone.Gate.of(value).translationKey()
                    : ReadoutCover.readingKey(value);
            // The key extends the row's full label, e.g.
            // "gui.belvatix.cover_settings.inverted.on". Any value other than 1 reads as off.
            case INVERTED, BLACKLIST -> row.label() + "." + (value == 1 ? "on" : "off");
            // Clamping maps an out-of-range value to the first or last constant instead of
            // throwing.
            case TRANSFER -> Cover.Transfer.values()[Math.clamp(value, 0, Cover.Transfer.values().length - 1)]
                    .translationKey();
            case REDSTONE -> Cover.Redstone.values()[Math.clamp(value, 0, Cover.Redstone.values().length - 1)]
                    .translationKey();
            default -> null;
        };
    }

    /// The kind with the given name, `null` for an unknown one.
    public static @Nullable CoverType type(String name) {
        try {
            return CoverType.valueOf(name);
        } catch (IllegalArgumentException stale) {
            return null;
        }
    }
}
