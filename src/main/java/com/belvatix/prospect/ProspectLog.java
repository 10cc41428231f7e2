package com.belvatix.prospect;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.BelvaTix;
import com.belvatix.item.ProspectorItem;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;
import com.belvatix.machine.FluidDeposits;
import com.belvatix.ruins.BedrockVeins;
import com.belvatix.worldgen.VeinGridFeature;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The player’s prospect memory: every ore vein, fluid deposit, fallout patch and bedrock vein they
 * have prospected, held as a list of marks.
 *
 * <p>A {@link ProspectorItem} reading writes its results in; changes are sent only to that player,
 * only on a channel the client declared, and the whole set is sent again on login. The ledger is
 * bounded and survives death.
 */
@EventBusSubscriber(modid = "belvatix")
public final class ProspectLog {

    /**
     * Cap on the ledger size; the oldest marks are dropped beyond it.
     */
    public static final int MAX_MARKS = 4096;

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "belvatix");

    /**
     * The prospect ledger, copied on death and written through to the save.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<List<Mark>>> MARKS =
            ATTACHMENTS.register("prospect_marks", () -> AttachmentType
                    .<List<Mark>>builder(() -> List.of())
                    .serialize(Mark.CODEC.listOf().fieldOf("marks"))
                    .copyOnDeath()
                    .build());

    private ProspectLog() {}

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
        modEventBus.addListener(ProspectLog::onRegisterPayloads);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string for these payloads to be accepted.
        event.registrar("1")
                .playToClient(Sync.TYPE, Sync.STREAM_CODEC,
                        (sync, context) -> BelvaTix.prospectReceived.accept(sync))
                .playToServer(WorkedOut.TYPE, WorkedOut.STREAM_CODEC,
                        (asked, context) -> {
                            // Ignored unless the sender is a server player and the rate limiter
                            // reports no problem.
                            if (context.player() instanceof ServerPlayer player
                                    && WORKED_OUT_RATE.problem(player, asked) == null) {
                                setWorkedOut(player, asked.mark(), asked.workedOut());
                            }
                        });
    }

    /**
     * Flags (or unflags) a mark the player asked about, writing through and echoing the one change.
     */
    public static void setWorkedOut(ServerPlayer player, Mark which, boolean workedOut) {
        // The stored list is immutable (List.of or List.copyOf), so edits go on a copy that is
        // then stored back.
        var marks = new ArrayList<>(player.getData(MARKS));
        for (int i = 0; i < marks.size(); i++) {
            // Only the first match is changed. Since merge keeps one mark per key, there is at
            // most one. With no match, nothing is written or sent.
            if (marks.get(i).sameAs(which)) {
                // The stored mark is flagged, not the one the client sent. Its coordinates, height
                // and amount never reach the ledger.
                var now = marks.get(i).withWorkedOut(workedOut);
                marks.set(i, now);
                // Only the changed mark is echoed below, so the client updates that one entry in
                // place.
                player.setData(MARKS, List.copyOf(marks));
                send(player, new Sync(List.of(now), false));
                return;
            }
        }
    }

    /**
     * Replaces any marks the same as {@code mark} with it, appended at the end, carrying over a
     * worked-out flag from the marks it replaces; returns the mark kept.
     */
    private static Mark merge(List<Mark> marks, Mark mark) {
        // Every older match is checked, so the new mark comes out flagged if any of them was
        // flagged.
        for (var old : marks) {
            if (old.sameAs(mark) && old.workedOut()) mark = mark.withWorkedOut(true);
        }
        var kept = mark;
        // Removing every match and appending keeps at most one mark per sameAs key. It also moves
        // a re-prospected find to the end, so trimming from the front drops the least recently
        // seen marks first.
        marks.removeIf(kept::sameAs);
        marks.add(kept);
        return kept;
    }

    public static List<Mark> marks(ServerPlayer player) {
        return player.getData(MARKS);
    }

    /**
     * Adds one mark to the ledger and sends it.
     */
    public static void record(ServerPlayer player, Mark mark) {
        var marks = new ArrayList<>(player.getData(MARKS));
        var kept = merge(marks, mark);
        while (marks.size() > MAX_MARKS) marks.removeFirst();
        player.setData(MARKS, List.copyOf(marks));
        send(player, new Sync(List.of(kept), false));
    }

    /**
     * Writes every find of one surveyor reading into the ledger, and sends the whole batch in one
     * packet.
     */
    public static void recordSurvey(
            ServerPlayer player, ServerLevel level, ProspectorItem.Survey survey) {
        var dimension = level.dimension().identifier().toString();
        var found = new ArrayList<Mark>();
        for (var plan : survey.veins().values()) {
            var c = plan.centre();
            found.add(new Mark(
                    dimension,
                    c.getX(),
                    c.getY(),
                    c.getZ(),
                    Kind.ORE,
                    plan.vein().name(),
                    plan.radius()));
        }
        for (var entry : survey.fluids().entrySet()) {
            var chunk = entry.getKey();
            var deposit = entry.getValue();
            found.add(new Mark(
                    dimension,
                    chunk.getMiddleBlockX(),
                    groundY(level, chunk),
                    chunk.getMiddleBlockZ(),
                    Kind.FLUID,
                    deposit.kind().id,
                    deposit.rate()));
        }
        for (var entry : survey.fallout().entrySet()) {
            var chunk = entry.getKey();
            found.add(new Mark(
                    dimension,
                    chunk.getMiddleBlockX(),
                    groundY(level, chunk),
                    chunk.getMiddleBlockZ(),
                    Kind.FALLOUT,
                    "fallout",
                    entry.getValue()));
        }
        // With no finds, neither the stored ledger nor the client is touched, so no empty packet
        // is sent.
        if (found.isEmpty()) return;
        var marks = new ArrayList<>(player.getData(MARKS));
        var kept = new ArrayList<Mark>(found.size());
        // Merging happens one find at a time, so a later find can replace an earlier one with the
        // same key. The batch then holds every kept mark, including ones already replaced.
        for (var m : found) kept.add(merge(marks, m));
        while (marks.size() > MAX_MARKS) marks.removeFirst();
        // Stored as an immutable copy so later readers can't change the ledger in place.
        player.setData(MARKS, List.copyOf(marks));
        send(player, new Sync(kept, false));
    }

    private static void send(ServerPlayer player, Sync sync) {
        // Nothing is sent while the player has no connection, or when the client didn't declare
        // this channel.
        if (player.connection != null && player.connection.hasChannel(Sync.TYPE)) {
            PacketDistributor.sendToPlayer(player, sync);
        }
    }

    /**
     * Records the bedrock veins covering the chunks within {@code radius} of {@code centre}, one
     * mark per vein.
     */
    public static void recordBedrock(
            ServerPlayer player, ServerLevel level, ChunkPos centre, int radius) {
        var dimension = level.dimension().identifier().toString();
        var found = new ArrayList<Mark>();
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                var chunk = new ChunkPos(centre.x() + dx, centre.z() + dz);
                var plan = BedrockVeins.at(level, chunk);
                if (plan != null && plan.covers(chunk)) {
                    var mark = new Mark(
                            dimension,
                            plan.centre().getMiddleBlockX(),
                            level.getMinY() + 2,
                            plan.centre().getMiddleBlockZ(),
                            Kind.BEDROCK,
                            plan.vein().name(),
                            0);
                    // Neighbouring chunks covered by one vein yield the same mark. This keeps one
                    // mark per vein before recording.
                    if (found.stream().noneMatch(mark::sameAs)) found.add(mark);
                }
            }
        }
        // Each vein is recorded and sent separately, one packet per vein.
        for (var m : found) record(player, m);
    }

    /**
     * Records one ore vein at its centre.
     */
    public static void recordVein(
            ServerPlayer player, ServerLevel level, VeinGridFeature.Planned plan) {
        var c = plan.centre();
        record(player,
                new Mark(level.dimension().identifier().toString(),
                        c.getX(), c.getY(), c.getZ(),
                        Kind.ORE, plan.vein().name(), plan.radius()));
    }

    /**
     * Records one fluid deposit at surface height in the middle of its chunk.
     */
    public static void recordFluid(
            ServerPlayer player,
            ServerLevel level,
            ChunkPos chunk,
            FluidDeposits.Deposit deposit) {
        record(player,
                new Mark(level.dimension().identifier().toString(),
                        chunk.getMiddleBlockX(), groundY(level, chunk), chunk.getMiddleBlockZ(),
                        Kind.FLUID, deposit.kind().id, deposit.rate()));
    }

    /**
     * The surface height at the middle of a chunk: exact for a loaded chunk, the base-height
     * estimate otherwise.
     */
    static int groundY(ServerLevel level, ChunkPos chunk) {
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        var source = level.getChunkSource();
        // getChunkNow doesn't load or generate the chunk, so only a chunk already loaded gives an
        // exact height.
        if (source.getChunkNow(chunk.x(), chunk.z()) != null) {
            return level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        }
        // For an unloaded chunk the generator's world-gen surface estimate is used, so the result
        // can differ from the real surface.
        return source.getGenerator()
                .getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, source.randomState());
    }

    @SubscribeEvent
    static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sends the whole ledger flagged as complete, so the client replaces its set instead
            // of adding to it.
            send(player, new Sync(player.getData(MARKS), true));
        }
    }

    /**
     * What a mark points at.
     */
    public enum Kind {
        ORE,
        FLUID,
        FALLOUT,
        BEDROCK;

        /**
         * Saved ledgers store the constant name. Renaming a constant stops saved marks of that
         * kind from decoding.
         */
        static final Codec<Kind> CODEC = Codec.STRING.xmap(Kind::valueOf, Enum::name);
        /**
         * The wire form is the ordinal, so reordering or inserting constants changes what each
         * number means. Both sides must carry the same enum order.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Kind> STREAM_CODEC =
                ByteBufCodecs.VAR_INT
                        .<RegistryFriendlyByteBuf>cast()
                        .map(i -> values()[i], Enum::ordinal);
    }

    /**
     * One prospect result: where, what, and how much. {@code workedOut} flags a mark the player
     * has set as worked out.
     */
    public record Mark(
            String dimension,
            int x,
            int y,
            int z,
            Kind kind,
            String what,
            int amount,
            boolean workedOut) {

        /**
         * A fresh find — not yet worked out.
         */
        public Mark(String dimension, int x, int y, int z, Kind kind, String what, int amount) {
            this(dimension, x, y, z, kind, what, amount, false);
        }

        public static final Codec<Mark> CODEC = RecordCodecBuilder.create(i -> i.group(
                        Codec.STRING.fieldOf("dimension").forGetter(Mark::dimension),
                        Codec.INT.fieldOf("x").forGetter(Mark::x),
                        Codec.INT.fieldOf("y").forGetter(Mark::y),
                        Codec.INT.fieldOf("z").forGetter(Mark::z),
                        Kind.CODEC.fieldOf("kind").forGetter(Mark::kind),
                        Codec.STRING.fieldOf("what").forGetter(Mark::what),
                        Codec.INT.fieldOf("amount").forGetter(Mark::amount),
                        Codec.BOOL.optionalFieldOf("worked_out", false).forGetter(Mark::workedOut))
                .apply(i, Mark::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, Mark> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8,
                        Mark::dimension,
                        ByteBufCodecs.VAR_INT,
                        Mark::x,
                        ByteBufCodecs.VAR_INT,
                        Mark::y,
                        ByteBufCodecs.VAR_INT,
                        Mark::z,
                        Kind.STREAM_CODEC,
                        Mark::kind,
                        ByteBufCodecs.STRING_UTF8,
                        Mark::what,
                        ByteBufCodecs.VAR_INT,
                        Mark::amount,
                        ByteBufCodecs.BOOL,
                        Mark::workedOut,
                        Mark::new);

        /**
         * This mark, flagged (or unflagged) worked-out.
         */
        public Mark withWorkedOut(boolean now) {
            return new Mark(dimension, x, y, z, kind, what, amount, now);
        }

        /**
         * True when {@code o} is the same kind and the same something, in the same dimension and
         * the same chunk column: the dedupe key for the ledger.
         */
        public boolean sameAs(Mark o) {
            // Compares chunk columns rather than blocks: x >> 4 is an arithmetic shift, so it
            // floors for negatives (x = 15 gives 0, x = 16 gives 1, x = -1 gives -1). Y and amount
            // are ignored, so a re-reading of the same find at another height or rate counts as
            // the same mark.
            return dimension.equals(o.dimension)
                    && kind == o.kind
                    && what.equals(o.what)
                    && x >> 4 == o.x >> 4
                    && z >> 4 == o.z >> 4;
        }
    }

    /**
     * Ledger entries to apply — {@code all} means they are the whole ledger, else they were added
     * or changed.
     */
    public record Sync(List<Mark> marks, boolean all) implements CustomPacketPayload {

        public static final Type<Sync> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("belvatix", "prospect_marks"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> STREAM_CODEC =
                StreamCodec.composite(
                        Mark.STREAM_CODEC.apply(ByteBufCodecs.list()),
                        Sync::marks,
                        ByteBufCodecs.BOOL,
                        Sync::all,
                        Sync::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    private static final Message.Validator<WorkedOut> WORKED_OUT_RATE =
            Validators.rateLimit(10);

    /**
     * Which mark to flag worked-out (or back to working); the server only changes a matching mark
     * already in the player's own ledger.
     */
    public record WorkedOut(Mark mark, boolean workedOut) implements CustomPacketPayload {

        public static final Type<WorkedOut> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("belvatix", "prospect_worked_out"));

        public static final StreamCodec<RegistryFriendlyByteBuf, WorkedOut> STREAM_CODEC =
                StreamCodec.composite(
                        Mark.STREAM_CODEC,
                        WorkedOut::mark,
                        ByteBufCodecs.BOOL,
                        WorkedOut::workedOut,
                        WorkedOut::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
