package app.util.enums

/**
 * Returns an [EnumEntries] list containing all enum entries from the array.
 *
 * @param entries enum entries
 */
public fun <E : Enum<E>> asEnumEntries(entries: Array<E>): EnumEntries<E> {
    // The array is kept as is, so each entry must sit at its ordinal.
    return EnumEntriesList(entries)
}
