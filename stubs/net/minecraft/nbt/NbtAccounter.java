// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.nbt;

/** How much a read may take; the stand-in sets no limit. */
public final class NbtAccounter {

    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
