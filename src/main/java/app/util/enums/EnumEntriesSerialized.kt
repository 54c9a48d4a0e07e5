package app.util.enums

import java.io.Serializable

/**
 * Serialized form of [EnumEntriesList]: keeps the enum class and resolves back to its entries.
 */
internal class EnumEntriesSerialized<E : Enum<E>>(entries: Array<E>) : Serializable {
    @Suppress("UNCHECKED_CAST")
    private val enumClass: Class<E> = entries.javaClass.componentType as Class<E>

    private fun readResolve(): Any {
        // Resolves to the class's current constants, not the entries that were written.
        return asEnumEntries(enumClass.enumConstants)
    }

    private companion object {
        private const val serialVersionUID: Long = 0
    }
}
