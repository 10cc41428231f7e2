// Stand-in for the host: a player's account identity.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
