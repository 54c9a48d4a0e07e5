package app.pickaction

import app.res.StringRes

/**
 * The event bus key under which a feature's finished avatar-like orders are posted, so its order
 * list can show them.
 */
fun busKey(pickPhotoAction: Int): String = "idStringAvatarLikeOrder_$pickPhotoAction"

/** The title of a feature's create screen: AI fashion (1), instant background (3) or avatar. */
fun titleResForAction(pickPhotoAction: Int): Int = when (pickPhotoAction) {
    1 -> StringRes.t0
    3 -> StringRes.P0
    else -> StringRes.P
}
