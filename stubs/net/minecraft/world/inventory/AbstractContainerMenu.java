// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.inventory;

public class AbstractContainerMenu {

    /** Sends changed slots to the client. The stand-in has no clients, so there is nothing to send. */
    public void broadcastChanges() {
    }
}
