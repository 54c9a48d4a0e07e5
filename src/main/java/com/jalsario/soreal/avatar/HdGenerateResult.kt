/*
 * Pairs a token string with an hd string; @Keep preserves names.
 */
package com.jalsario.soreal.avatar

import androidx.annotation.Keep

@Keep
class HdGenerateResult(val token: String, val hd: String)
