// Stand-in for the host: BlockAccessor, the looked-at block: where, by whom, and the data the server sent for it.
package snownee.jade.api;

import io.netty.buffer.Unpooled;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Unlike Jade, where BlockAccessor is an interface whose instances come from a builder, this stub
 * is a plain class with a public constructor that holds only the level, position, player and
 * server data.
 */
public class BlockAccessor {
    private final Level level;
    private final BlockPos position;
    private final Player player;
    private final CompoundTag serverData;

    public BlockAccessor(Level level, BlockPos position, Player player, CompoundTag serverData) {
        this.level = level;
        this.position = position;
        this.player = player;
        this.serverData = serverData;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPosition() {
        return position;
    }

    public Player getPlayer() {
        return player;
    }

    public CompoundTag getServerData() {
        return serverData;
    }

    public <D> Tag encodeAsNbt(StreamCodec<RegistryFriendlyByteBuf, D> codec, D value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        try {
            codec.encode(buf, value);
            int[] bytes = new int[buf.readableBytes()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = buf.readByte();
            CompoundTag tag = new CompoundTag();
            tag.putIntArray("bytes", bytes);
            return tag;
        } finally {
            buf.release();
        }
    }

    public <D> Optional<D> decodeFromNbt(StreamCodec<RegistryFriendlyByteBuf, D> codec, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) return Optional.empty();
        Optional<int[]> bytes = compound.getIntArray("bytes");
        if (bytes.isEmpty()) return Optional.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        try {
            for (int b : bytes.get()) buf.writeByte(b);
            return Optional.of(codec.decode(buf));
        } catch (RuntimeException e) {
            return Optional.empty();
        } finally {
            buf.release();
        }
    }
}
