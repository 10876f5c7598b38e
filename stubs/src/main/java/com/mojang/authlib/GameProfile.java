// Stand-in for Mojang's authlib GameProfile (not the real code).
package com.mojang.authlib;

import java.util.UUID;

/**
 * This stub holds no property map, unlike authlib's GameProfile.
 */
public record GameProfile(UUID id, String name) {
}
