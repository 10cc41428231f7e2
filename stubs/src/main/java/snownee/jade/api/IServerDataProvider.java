// Stand-in for the host: IServerDataProvider, filling the data the server sends for a looked-at block.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

public interface IServerDataProvider<T> {
    void appendServerData(CompoundTag data, T accessor);

    default boolean shouldRequestData(T accessor) {
        return true;
    }

    Identifier getUid();
}
