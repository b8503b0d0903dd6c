// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
