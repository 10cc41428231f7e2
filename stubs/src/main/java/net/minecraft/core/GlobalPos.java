// Stand-in for the host: a block position in a named dimension.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    /**
     * Stored here as one string "dimension x y z"; the game's codecs write the dimension and the
     * pos as separate fields.
     */
    public static final Codec<GlobalPos> CODEC = Codec.STRING.xmap(GlobalPos::parse, GlobalPos::format);
    public static final StreamCodec<ByteBuf, GlobalPos> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(GlobalPos::parse, GlobalPos::format);

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos.immutable()); }

    private static String format(GlobalPos at) {
        return at.dimension.identifier() + " " + at.pos.getX() + " " + at.pos.getY() + " " + at.pos.getZ();
    }

    private static GlobalPos parse(String text) {
        List<String> parts = List.of(text.trim().split(" "));
        return new GlobalPos(ResourceKey.create(Registries.DIMENSION, Identifier.parse(parts.get(0))),
                new BlockPos(Integer.parseInt(parts.get(1)), Integer.parseInt(parts.get(2)), Integer.parseInt(parts.get(3))));
    }
}
