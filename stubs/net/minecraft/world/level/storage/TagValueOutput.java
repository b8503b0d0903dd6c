// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** Writes values into a new CompoundTag. */
public final class TagValueOutput implements ValueOutput {

    private final CompoundTag tag = new CompoundTag();

    private TagValueOutput() {
    }

    /**
     * The reporter and registries are ignored, unlike the game, which uses the registries when it
     * encodes values.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput();
    }

    @Override
    public void putFloat(String key, float value) {
        tag.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        tag.put(key, value);
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        List<Object> list = new ArrayList<>();
        tag.put(key, list);
        return value -> list.add(codec.encode(value));
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        tag.put(key, codec.encode(value));
    }

    public CompoundTag buildResult() {
        return tag;
    }
}
