// Stand-in for Mojang's authlib (part of the host game, see README).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
