// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft;

public enum ChatFormatting {
    GOLD, GRAY, GREEN, RED, YELLOW
}
