// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.core;

/** A registered value and its id. */
public final class Holder<T> {

    private final String registeredName;
    private final T value;

    public Holder(String registeredName, T value) {
        this.registeredName = registeredName;
        this.value = value;
    }

    public String getRegisteredName() {
        return registeredName;
    }

    public T value() {
        return value;
    }
}
