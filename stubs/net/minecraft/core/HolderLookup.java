// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.core;

public interface HolderLookup {

    /** The registries a save is read and written with; the stand-in's registries are static. */
    interface Provider {
    }
}
