// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values: numbers, strings, lists and maps. */
public final class CompoundTag {

    final Map<String, Object> values;

    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    CompoundTag(Map<String, Object> values) {
        this.values = values;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
