package com.belvatix.depot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The depot tags placed on block faces within one chunk.
 *
 * <p>A face holds at most one tag - placing another through {@link #with} replaces it.
 */
public record DepotChunkTags(List<Placed> placed) {
    /**
     * One tag placed on one face of a block.
     */
    public record Placed(BlockPos pos, Direction face, DepotTag tag) {
        static final Codec<Placed> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Placed::pos),
                Direction.CODEC.fieldOf("face").forGetter(Placed::face),
                DepotTag.CODEC.fieldOf("tag").forGetter(Placed::tag)
        ).apply(i, Placed::new));
    }

    public static final DepotChunkTags EMPTY = new DepotChunkTags(List.of());

    /**
     * Saved data is read back as-is, so duplicate entries for one face are not merged; at()
     * returns the first of them.
     */
    public static final Codec<DepotChunkTags> CODEC = Placed.CODEC.listOf().xmap(DepotChunkTags::new, DepotChunkTags::placed);

    /** What clients receive for a placed tag: its position, face and tier only. */
    private record Shown(BlockPos pos, Direction face, int tier) {
        static final StreamCodec<RegistryFriendlyByteBuf, Shown> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Shown::pos, Direction.STREAM_CODEC, Shown::face, ByteBufCodecs.VAR_INT, Shown::tier, Shown::new);
    }

    /**
     * ByteBufCodecs.list(4096) caps a chunk at 4096 placed tags, so a longer list fails to encode
     * or decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DepotChunkTags> STREAM_CODEC = Shown.CODEC.apply(ByteBufCodecs.list(4096)).map(
            shown -> {
                List<Placed> placed = new ArrayList<>();
                for (Shown s : shown)
                    // Only the tier crosses the wire: the client rebuilds a blank placed tag
                    // from that tier's cover.
                    placed.add(new Placed(s.pos(), s.face(), DepotTag.placed(DepotTier.values()[Math.clamp(s.tier(), 0, DepotTier.values().length - 1)].cover, "", "", 0L)));
                return new DepotChunkTags(placed);
            },
            tags -> tags.placed().stream().map(p -> new Shown(p.pos(), p.face(), p.tag().tier().ordinal())).toList());

    /**
     * The tag placed on this face of {@code pos}, if any.
     */
    public Optional<DepotTag> at(BlockPos pos, Direction face) {
        for (Placed p : placed)
            if (p.face() == face && p.pos().equals(pos))
                return Optional.of(p.tag());
        return Optional.empty();
    }

    /**
     * Every tag placed on {@code pos}, on any face.
     */
    public List<Placed> on(BlockPos pos) {
        // An empty chunk gets a shared immutable empty list, and any other chunk gets a fresh
        // mutable one. Callers should not rely on either.
        if (placed.isEmpty()) return List.of();
        List<Placed> found = new ArrayList<>();
        for (Placed p : placed)
            if (p.pos().equals(pos)) found.add(p);
        return found;
    }

    /**
     * A copy with this face's tag set to {@code tag}, replacing whatever was placed there.
     */
    public DepotChunkTags with(BlockPos pos, Direction face, DepotTag tag) {
        List<Placed> next = new ArrayList<>();
        for (Placed p : placed)
            if (p.face() != face || !p.pos().equals(pos))
                next.add(p);
        // An immutable copy is stored so a mutable position passed in cannot later change the key.
        // The replaced face moves to the end of the list.
        next.add(new Placed(pos.immutable(), face, tag));
        // Copying keeps the record's list unmodifiable, so every change goes through with() or
        // without().
        return new DepotChunkTags(List.copyOf(next));
    }

    /** A copy with this face's tag removed. */
    public DepotChunkTags without(BlockPos pos, Direction face) {
        List<Placed> next = new ArrayList<>();
        for (Placed p : placed)
            if (p.face() != face || !p.pos().equals(pos))
                next.add(p);
        return new DepotChunkTags(List.copyOf(next));
    }

    public boolean isEmpty() {
        return placed.isEmpty();
    }
}
