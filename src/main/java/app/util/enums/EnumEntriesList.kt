package app.util.enums

import java.io.Serializable
import kotlin.collections.AbstractList

/**
 * Read-only [EnumEntries] backed by an array in which each entry sits at its ordinal.
 */
internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) :
    EnumEntries<T>, AbstractList<T>(), Serializable {
    override val size: Int
        get() = entries.size

    override fun get(index: Int): T {
        // Throws with both index and size in the message.
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        // getOrNull covers an ordinal beyond this array, and the equality check rejects an entry
        // stored elsewhere.
        val item = entries.getOrNull(ordinal)
        return if (item == element) ordinal else -1
    }

    // Each entry occurs at most once, so its last index is its first.
    override fun lastIndexOf(element: T): Int =
        indexOf(element)

    override fun contains(element: T): Boolean {
        return entries.getOrNull(element.ordinal) == element
    }

    /**
     * Writes the enum class instead of the array, so reading rebuilds the entries from that class.
     */
    private fun writeReplace(): Any =
        EnumEntriesSerialized(entries)
}
