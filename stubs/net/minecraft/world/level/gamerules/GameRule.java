// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String id, T defaultValue) {
}
