/*
 * Iterates an array from front to back. Reading past the end throws NoSuchElementException and
 * leaves the index unchanged.
 */
package runtime

internal class ArrayIterator<T>(private val array: Array<out T>) : Iterator<T> {
    private var index: Int = 0
    override operator fun hasNext() = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }

    }
}
