// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.level.storage;

/** A path inside the world folder. */
public record LevelResource(String id) {

    public static final LevelResource ROOT = new LevelResource("");
}
