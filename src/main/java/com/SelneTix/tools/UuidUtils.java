package com.SelneTix.tools;

import java.util.UUID;

/**
 * Returns a new random (version 4) java.util.UUID.
 */
public class UuidUtils {
    public static UUID randomUuid() {
        return UUID.randomUUID();
    }
}
