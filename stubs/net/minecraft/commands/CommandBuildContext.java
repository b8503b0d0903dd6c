// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

/** The registries that commands are built against. */
public interface CommandBuildContext extends HolderLookup.Provider {
}
