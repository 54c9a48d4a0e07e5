/*
 * Exposes the internal ArrayIterator over a given array to callers outside the module.
 */
package runtime

fun <T> iterator(array: Array<T>): Iterator<T> = ArrayIterator(array)
