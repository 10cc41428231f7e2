// Stand-in for the host: named values written to saved data.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    interface ValueOutputList {
        ValueOutput addChild();
    }

    <T> void store(String key, Codec<T> codec, T value);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putIntArray(String key, int[] value);

    void discard(String key);

    ValueOutput child(String key);

    ValueOutputList childrenList(String key);
}
