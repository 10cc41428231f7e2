package com.belvatix.depot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * One of an owner's depot networks, by number.
 *
 * @param owner a player's UUID, or a team key starting with "team:"
 */
public record DepotChannel(String owner, int number) {

    /**
     * Both fields are required when decoding.
     */
    public static final Codec<DepotChannel> CODEC = RecordCodecBuilder.create(i ->
            i.group(
                    Codec.STRING.fieldOf("owner").forGetter(DepotChannel::owner),
                    Codec.INT.fieldOf("number").forGetter(DepotChannel::number)
            ).apply(i, DepotChannel::new)
    );
}
