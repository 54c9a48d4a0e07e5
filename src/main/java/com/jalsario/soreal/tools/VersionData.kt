/*
 * Kept generic wrapper pairing a config version string with a typed result.
 */
package com.jalsario.soreal.tools

import androidx.annotation.Keep

@Keep
data class VersionData<T>(
    val configVersion: String,
    val result: T,
)
