/*
 * Pairs a Long id with a result of any type T.
 */
package com.jalsario.soreal.avatar

import androidx.annotation.Keep

@Keep
class IdResultBean<T>(val id: Long, val result: T)
