// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.entity;

/** Anything that lives and dies. The stand-in world holds players alone, see ServerPlayer. */
public abstract class LivingEntity {
}
