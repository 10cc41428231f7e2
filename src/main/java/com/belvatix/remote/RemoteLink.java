package com.belvatix.remote;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * One link: the block at `pos` plus what it was, so a re-pointed position can be
 * refused because it now holds a different block.
 *
 * `by` is the player who made the link; without a reading player, refusal() asks
 * RemoteTrust on their behalf. Links without `by` are not checked for trust. Plain
 * GlobalPos entries decode into links with neither a block id nor a player.
 */
public record RemoteLink(GlobalPos pos, Optional<Identifier> block, Optional<UUID> by) {
    private static final Codec<RemoteLink> FULL = RecordCodecBuilder.create(i -> i.group(
            GlobalPos.CODEC.fieldOf("pos").forGetter(RemoteLink::pos),
            Identifier.CODEC.optionalFieldOf("block").forGetter(RemoteLink::block),
            UUIDUtil.CODEC.optionalFieldOf("by").forGetter(RemoteLink::by)).apply(i, RemoteLink::new));

    public static final Codec<RemoteLink> CODEC = Codec.either(FULL, GlobalPos.CODEC)
            .xmap(e -> e.map(link -> link, RemoteLink::of), Either::left);

    public static final StreamCodec<ByteBuf, RemoteLink> STREAM_CODEC = StreamCodec.composite(
            GlobalPos.STREAM_CODEC, RemoteLink::pos,
            ByteBufCodecs.optional(Identifier.STREAM_CODEC), RemoteLink::block,
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), RemoteLink::by,
            RemoteLink::new);

    // translation keys for the refusal reasons
    public static final String REPLACED = "monitor.belvatix.replaced";
    public static final String NOT_ALLOWED = "monitor.belvatix.not_allowed";

    public static RemoteLink of(GlobalPos pos) {
        return new RemoteLink(pos, Optional.empty(), Optional.empty());
    }

    /** a link to the block at pos, recording which block it is and who linked it */
    public static RemoteLink of(Level level, BlockPos pos, Player by) {
        return new RemoteLink(GlobalPos.of(level.dimension(), pos.immutable()),
                Optional.of(BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock())),
                Optional.of(by.getUUID()));
    }

    /** the reason a read of this link is refused, null when the read may happen */
    public @Nullable String refusal(MinecraftServer server, @Nullable ServerPlayer reader) {
        ServerLevel level = server.getLevel(this.pos.dimension());
        if (level == null || !level.isLoaded(this.pos.pos())) return null; // can't see yet
        if (this.block.isPresent() && !BuiltInRegistries.BLOCK
                .getKey(level.getBlockState(this.pos.pos()).getBlock()).equals(this.block.get()))
            return REPLACED;
        boolean allowed = reader != null
                ? RemoteTrust.mayRead(reader, level, this.pos.pos())
                : this.by.isEmpty()
                        || RemoteTrust.mayRead(server, this.by.get(), this.pos);
        return allowed ? null : NOT_ALLOWED;
    }
}
