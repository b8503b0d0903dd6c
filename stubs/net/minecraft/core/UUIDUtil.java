// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.core;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class UUIDUtil {

    private UUIDUtil() {
    }

    /** The profile an offline-mode server gives a name: its uuid follows from the name alone. */
    public static GameProfile createOfflineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }
}
