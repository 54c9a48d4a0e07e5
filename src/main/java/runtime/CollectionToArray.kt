package runtime

import java.util.Arrays

private val EMPTY = emptyArray<Any?>()

@Suppress("UNCHECKED_CAST")
fun <T> Collection<T?>.toObjectArray(): Array<T?> {
    val size = this.size
    // Every empty result is this same shared array instance.
    if (size == 0) return EMPTY as Array<T?>
    val it = iterator()
    // The reported size can disagree with iteration; the elements actually read decide the length.
    if (!it.hasNext()) return EMPTY as Array<T?>
    var i = 0
    var os = arrayOfNulls<Any>(size)
    while (true) {
        os[i++] = it.next()
        if (i >= os.size) {
            if (!it.hasNext())
                return os as Array<T?>
            // grow by about half, capped just below Int.MAX_VALUE
            val newSize = (3 * i + 1).ushr(1).let {
                if (it <= i) {
                    // Already at the cap, so no larger array can be made.
                    if (i >= 2147483645) throw OutOfMemoryError()
                    2147483645
                } else it
            }
            os = Arrays.copyOf(os, newSize)
        } else {
            if (!it.hasNext())
                // Fewer elements than size reported, so trim to the count actually read.
                return Arrays.copyOf(os, i) as Array<T?>
        }
    }
}

/**
 * Copies the elements into [array] when it is large enough, otherwise into a new array
 * of the same component type.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Collection<T?>.toTypedArray(array: Array<T?>): Array<T?> {
    val size = this.size
    if (size == 0) {
        if (array.size > 0)
            // An empty collection still marks the end with a null in slot 0.
            array[0] = null
        return array
    }
    val it = iterator()
    if (!it.hasNext()) {
        if (array.size > 0)
            array[0] = null
        return array
    }
    var i = 0
    // Reuse the given array when it is large enough.
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(
        array.javaClass.componentType, size
    ) as Array<T?>
    while (true) {
        result[i++] = it.next() as T?
        if (i >= result.size) {
            if (!it.hasNext())
                return result
            // grow by about half, capped just below Int.MAX_VALUE
            val newSize = (3 * i + 1).ushr(1).let {
                if (it <= i) {
                    if (i >= 2147483645) throw OutOfMemoryError()
                    2147483645
                } else it
            }
            result = Arrays.copyOf(result, newSize)
        } else {
            if (!it.hasNext()) {
                if (result === array) {
                    array[i] = null // null-terminated
                    return array
                }
                return Arrays.copyOf(result, i)
            }
        }
    }
}
