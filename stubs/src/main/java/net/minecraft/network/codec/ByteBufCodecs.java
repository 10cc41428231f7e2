// Stand-in for the host: ByteBufCodecs, the basic network codecs over netty buffers.
package net.minecraft.network.codec;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buf) {
            return buf.readBoolean();
        }

        @Override
        public void encode(ByteBuf buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };

    public static final StreamCodec<ByteBuf, Integer> INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            return buf.readInt();
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            buf.writeInt(value);
        }
    };

    public static final StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
        @Override
        public Float decode(ByteBuf buf) {
            return buf.readFloat();
        }

        @Override
        public void encode(ByteBuf buf, Float value) {
            buf.writeFloat(value);
        }
    };

    public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(ByteBuf buf) {
            long value = 0;
            for (int shift = 0; ; shift += 7) {
                if (shift >= 70) throw new IllegalStateException("VarLong too big");
                byte b = buf.readByte();
                value |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return value;
            }
        }

        @Override
        public void encode(ByteBuf buf, Long value) {
            long v = value;
            while ((v & ~0x7FL) != 0) {
                buf.writeByte((int) (v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.writeByte((int) v);
        }
    };

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            int value = 0;
            for (int shift = 0; ; shift += 7) {
                if (shift >= 35) throw new IllegalStateException("VarInt too big");
                byte b = buf.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return value;
            }
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buf.writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.writeByte(v);
        }
    };

    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
            @Override
            public String decode(ByteBuf buf) {
                int length = VAR_INT.decode(buf);
                // Over-long strings throw IllegalStateException here, where the game throws
                // netty's DecoderException on read and EncoderException on write. Writing also
                // skips the game's checks that the length fits the readable bytes and that the
                // UTF-8 bytes fit maxLength * 3.
                if (length > maxLength * 3) throw new IllegalStateException("String of " + length + " bytes is over " + maxLength * 3);
                byte[] bytes = new byte[length];
                buf.readBytes(bytes);
                String s = new String(bytes, StandardCharsets.UTF_8);
                if (s.length() > maxLength) throw new IllegalStateException("String of " + s.length() + " chars is over " + maxLength);
                return s;
            }

            @Override
            public void encode(ByteBuf buf, String value) {
                if (value.length() > maxLength) throw new IllegalStateException("String of " + value.length() + " chars is over " + maxLength);
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                VAR_INT.encode(buf, bytes.length);
                buf.writeBytes(bytes);
            }
        };
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> new StreamCodec<>() {
            @Override
            public List<V> decode(B buf) {
                int size = VAR_INT.decode(buf);
                // The game throws DecoderException for a count over the limit, and
                // EncoderException when writing one, instead of IllegalStateException.
                if (size < 0 || size > maxSize) throw new IllegalStateException("List of " + size + " elements is over " + maxSize);
                List<V> list = new ArrayList<>(Math.min(size, 256));
                for (int i = 0; i < size; i++) list.add(element.decode(buf));
                return list;
            }

            @Override
            public void encode(B buf, List<V> value) {
                if (value.size() > maxSize) throw new IllegalStateException("List of " + value.size() + " elements is over " + maxSize);
                VAR_INT.encode(buf, value.size());
                for (V v : value) element.encode(buf, v);
            }
        };
    }

    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return map(factory, keyCodec, valueCodec, Integer.MAX_VALUE);
    }

    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec, int maxSize) {
        return new StreamCodec<>() {
            @Override
            public M decode(B buf) {
                int size = VAR_INT.decode(buf);
                if (size < 0 || size > maxSize) throw new IllegalStateException("Map of " + size + " entries is over " + maxSize);
                M map = factory.apply(Math.min(size, 65536));
                for (int i = 0; i < size; i++) {
                    K k = keyCodec.decode(buf);
                    map.put(k, valueCodec.decode(buf));
                }
                return map;
            }

            @Override
            public void encode(B buf, M value) {
                if (value.size() > maxSize) throw new IllegalStateException("Map of " + value.size() + " entries is over " + maxSize);
                VAR_INT.encode(buf, value.size());
                value.forEach((k, v) -> {
                    keyCodec.encode(buf, k);
                    valueCodec.encode(buf, v);
                });
            }
        };
    }

    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return new StreamCodec<>() {
            @Override
            public Optional<V> decode(B buf) {
                return buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty();
            }

            @Override
            public void encode(B buf, Optional<V> value) {
                buf.writeBoolean(value.isPresent());
                value.ifPresent(v -> codec.encode(buf, v));
            }
        };
    }

    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return VAR_INT.map(byId::apply, toId::applyAsInt);
    }

    public static StreamCodec<ByteBuf, BlockState> idMapper(Block.BlockStateIds ids) {
        return idMapper(ids::byId, ids::getId);
    }

    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buf) {
                // Sends the value as JSON text through plain JSON ops with no registry context.
                // The game encodes it as NBT through the buffer's registry-aware ops, so a codec
                // that looks up registry entries behaves differently here.
                return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(STRING_UTF8.decode(buf))).getOrThrow();
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, T value) {
                STRING_UTF8.encode(buf, codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow().toString());
            }
        };
    }

    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buf) {
                Registry<T> registry = buf.registryAccess().lookupOrThrow(key);
                Identifier id = Identifier.parse(STRING_UTF8.decode(buf));
                return registry.getValue(id);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, T value) {
                Registry<T> registry = buf.registryAccess().lookupOrThrow(key);
                // Writes the entry's identifier as a string, where the game writes its numeric
                // registry id as a var-int.
                STRING_UTF8.encode(buf, registry.getKey(value).toString());
            }
        };
    }
}
