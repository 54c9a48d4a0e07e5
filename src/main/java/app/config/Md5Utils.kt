/*
 * Wraps okio MD5, giving the digest's hash code as an int, or lowercase hex of bytes or UTF-8
 * text.
 */
@file:JvmName("Md5Utils")

package app.config

import okio.ByteString.Companion.toByteString

fun md5Code(bs: ByteArray): Int = bs.toByteString().md5().hashCode()

fun md5HexOfText(s: String): String = s.toByteArray(Charsets.UTF_8).toByteString().md5().hex()

fun md5Hex(bs: ByteArray): String = bs.toByteString().md5().hex()
