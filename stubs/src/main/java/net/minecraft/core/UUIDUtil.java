// Stand-in for the host: codecs for UUIDs.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    private UUIDUtil() {}

    /**
     * A string here; the game's CODEC uses four ints.
     */
    public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    public static final Codec<UUID> STRING_CODEC = CODEC;
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(UUID::fromString, UUID::toString);
}
