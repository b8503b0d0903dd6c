// Stand-in for Fabric Loader (a host-side part, see README).
package net.fabricmc.api;

/** A mod's "main" entrypoint, started by the loader once per JVM. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
