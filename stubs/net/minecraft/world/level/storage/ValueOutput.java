// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {

    void putFloat(String key, float value);

    void putInt(String key, int value);

    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    <T> void store(String key, Codec<T> codec, T value);

    interface TypedOutputList<T> {
        void add(T value);
    }
}
