// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.effect;

import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.core.Holder;

public class MobEffectInstance {

    /**
     * Only the id, duration and amplifier are saved, unlike the game, which also saves the
     * ambient, particle, icon and hidden-effect fields.
     */
    public static final Codec<MobEffectInstance> CODEC = Codec.of(
            effect -> Map.of("id", effect.effect.getRegisteredName(), "duration", effect.duration,
                    "amplifier", effect.amplifier),
            data -> {
                Map<?, ?> map = (Map<?, ?>) data;
                return new MobEffectInstance(MobEffects.BY_ID.get((String) map.get("id")),
                        ((Number) map.get("duration")).intValue(), ((Number) map.get("amplifier")).intValue());
            });

    private final Holder<MobEffect> effect;
    private final int duration;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getAmplifier() {
        return amplifier;
    }
}
