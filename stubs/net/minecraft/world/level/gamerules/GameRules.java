// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

/** A world's game rules; a rule nobody set has its default. */
public final class GameRules {

    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory", false);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
