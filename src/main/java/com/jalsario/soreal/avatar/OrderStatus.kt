/*
 * Maps each order state to a fixed byte code, from 0 to 3.
 */
package com.jalsario.soreal.avatar

enum class OrderStatus(val value: Byte) {
    Pending(0),
    Success(1),
    Failure(2),
    Processing(3),
}
