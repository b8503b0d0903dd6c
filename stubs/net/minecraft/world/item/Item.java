// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.item;

/** A kind of item, by its id. */
public record Item(String id) {
}
