// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.core;

/** A registered value, known by its id. */
public final class Holder<T> {

    private final String registeredName;

    public Holder(String registeredName) {
        this.registeredName = registeredName;
    }

    public String getRegisteredName() {
        return registeredName;
    }
}
