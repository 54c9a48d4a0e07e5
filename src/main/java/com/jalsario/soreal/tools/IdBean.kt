/*
 * Kept model carrying one integer id, protected from code shrinking.
 */
package com.jalsario.soreal.tools

import androidx.annotation.Keep

@Keep
class IdBean(val id: Int)
