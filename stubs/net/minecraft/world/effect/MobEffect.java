// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.effect;

/** A kind of status effect. What each one does is left to the game. */
public final class MobEffect {
}
