// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;

public interface ValueInput {

    float getFloatOr(String key, float fallback);

    int getIntOr(String key, int fallback);

    <T> Optional<T> read(String key, Codec<T> codec);

    <T> List<T> listOrEmpty(String key, Codec<T> codec);
}
