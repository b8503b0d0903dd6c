// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public final class MobEffects {

    static final Map<String, Holder<MobEffect>> BY_ID = new HashMap<>();

    /**
     * Only these two effects are registered here; the game registers many more.
     */
    public static final Holder<MobEffect> SPEED = register("speed");
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue");

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String name) {
        Holder<MobEffect> holder = new Holder<>("minecraft:" + name);
        BY_ID.put(holder.getRegisteredName(), holder);
        return holder;
    }
}
