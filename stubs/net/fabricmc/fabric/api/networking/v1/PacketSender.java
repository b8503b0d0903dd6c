// Stand-in for the Fabric API (a host-side part, see README): keeps listeners and calls them all.
package net.fabricmc.fabric.api.networking.v1;

/** Sends packets to one client; the stand-in host has no clients, so it is never used. */
public interface PacketSender {
}
