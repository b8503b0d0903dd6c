// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** Reads values back out of a CompoundTag; a missing key gives the fallback. */
public final class TagValueInput implements ValueInput {

    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * The reporter and registries are ignored, and a value that fails to decode throws, unlike the
     * game, which reports it and gives an empty result.
     */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return tag.get(key) instanceof Number number ? number.floatValue() : fallback;
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.get(key) instanceof Number number ? number.intValue() : fallback;
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Object data = tag.get(key);
        return data == null ? Optional.empty() : Optional.of(codec.decode(data));
    }

    @Override
    public <T> List<T> listOrEmpty(String key, Codec<T> codec) {
        return read(key, codec.listOf()).orElse(List.of());
    }
}
