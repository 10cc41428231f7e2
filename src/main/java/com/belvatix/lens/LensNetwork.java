package com.belvatix.lens;

import com.belvatix.block.ItemPipeBlock;
import com.belvatix.block.ItemPipeModes;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.conduit.Conduits;
import com.belvatix.lib.integration.LookAt;
import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;

/**
 * The lens request channel. The client sends what it is aimed at (a block or an entity id); the server
 * checks reach, rate and line of sight, gathers the facts and replies with a {@link LensData}.
 */
public final class LensNetwork {

    /** The farthest distance, in blocks, the server still answers at. */
    public static final int REACH = 12;

    /** The rate limit applied to lens requests per player. */
    public static final int RATE = 10;

    /**
     * One lens request from the client: at a block ({@code entityId} < 0, {@code pos} the block)
     * or at an entity ({@code entityId} the target's id), at the chosen detail level.
     * The server answers through {@link LensNetwork#REPLY}.
     */
    public record Request(BlockPos pos, int entityId, boolean detailed) {
        /**
         * Field order is the wire order. A block request's negative entityId is sent as a VAR_INT,
         * which takes five bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Request::pos,
                ByteBufCodecs.VAR_INT, Request::entityId,
                ByteBufCodecs.BOOL, Request::detailed,
                Request::new);
    }

    /** The server's answer: the requested position and entity id echoed back, plus the data. */
    public record Reply(BlockPos pos, int entityId, LensData data) {
        /**
         * Same field order on both sides. pos and entityId are copied from the request unchanged.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Reply> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Reply::pos,
                ByteBufCodecs.VAR_INT, Reply::entityId,
                LensData.STREAM_CODEC, Reply::data,
                Reply::new);
    }

    private static final Channel CHANNEL = Channel.create("belvatix", "1");

    /**
     * These validators run before answer, and the reach check always uses pos, even for entity
     * requests. The entity itself is checked again in answer.
     */
    public static final Message<Request> REQUEST = CHANNEL.toServer("lens_request", Request.CODEC, LensNetwork::answer)
            .validate(Validators.withinReach(Request::pos, REACH))
            .validate(Validators.rateLimit(RATE));
    public static final Message<Reply> REPLY = CHANNEL.toClient("lens_reply", Reply.CODEC);

    /** Wire the payloads onto the mod bus. */
    public static void register(IEventBus modBus) {
        CHANNEL.register(modBus);
    }

    private static void answer(ServerPlayer player, Request request) {
        // Outside a ServerLevel nothing is sent back.
        if (!(player.level() instanceof ServerLevel level)) return;
        LensData data;
        // A non-negative id means an entity request; any negative id means a block request.
        if (request.entityId() >= 0) {
            Entity entity = level.getEntity(request.entityId());
            // REACH * REACH compares against the squared distance, so 12 blocks becomes 144. An
            // unknown id, out-of-reach entity or hidden entity gets no reply at all.
            if (entity == null || player.distanceToSqr(entity) > REACH * REACH
                    || !player.hasLineOfSight(entity)) return; // walls block entities as they do blocks
            data = LensData.entity(entity, request.detailed());
        } else {
            // Blocks behind walls don't answer: the validators' line-of-sight check is the whole rule.
            if (!inSight(level, player, request.pos())) return;
            data = LensData.block(level, request.pos(), player, request.detailed());
        }
        // A reply is sent only when every check passed; a rejected request is simply dropped.
        REPLY.sendTo(player, new Reply(request.pos(), request.entityId(), data));
    }

    /** True if the player is in this level and has line of sight to the block. */
    private static boolean inSight(ServerLevel level, ServerPlayer player, BlockPos pos) {
        return player.level() == level && Validators.inSight(player, pos);
    }

    // --- block facts ---

    static {
        // Machines (block entities implementing InfoProvider) add their own lines.
        LookAt.register("belvatix:machines", true, (context, add) -> {
            // Only block entities implementing InfoProvider contribute lines here.
            if (context.blockEntity() instanceof InfoProvider) {
                InfoProvider.gather(context.blockEntity()).forEach(add);
            }
        });
        // Item pipes show their active routing mode.
        LookAt.register("belvatix:item_pipes", true, (context, add) -> {
            // Runs only on the server level, and only for positions inside an item pipe conduit
            // group.
            if (context.level() instanceof ServerLevel level
                    && Conduits.inGroup(level, context.pos(), ItemPipeBlock.class) != null) {
                add.accept(Component.translatable(ItemPipeModes.isRoundRobin(level, context.pos())
                        ? "message.belvatix.pipe_round_robin" : "message.belvatix.pipe_nearest_first"));
            }
        });
    }

    private LensNetwork() {}
}
