package app.model

/**
 * An editor tool offered on the share list: its title and icon resources, the tool code the
 * editor opens it by, the tag reported when it is clicked, and an optional group name.
 */
data class LabelItem(
    val label: Int,
    val iconRes: Int,
    val code: String,
    val tag: String? = null,
    val name: String? = null,
) {
    val trackingKey: String? get() = tag
}
