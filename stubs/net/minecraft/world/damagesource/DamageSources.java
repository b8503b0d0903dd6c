// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.damagesource;

public final class DamageSources {

    public DamageSource generic() {
        return new DamageSource("generic");
    }

    public DamageSource genericKill() {
        return new DamageSource("genericKill");
    }
}
