/*
 * Chooses the plural resource only when count exceeds one, so 0 and 1 both use the singular;
 * either string is formatted with count.
 */
package app.ui2

import android.content.Context

fun getPluralString(context: Context, singularResId: Int, pluralNoneZeroResId: Int, count: Int): String {
    val resId = if (count > 1) pluralNoneZeroResId else singularResId
    return context.getString(resId, count)
}
