// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.damagesource;

/** What caused a hit, by its message id. */
public record DamageSource(String msgId) {
}
