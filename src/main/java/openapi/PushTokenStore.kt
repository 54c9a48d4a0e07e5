/*
 * Keeps the last pushed token in the open_api_storage preferences file, returning an empty string
 * when none was saved.
 */
package openapi

import android.content.Context
import com.SelneTix.tools.PreferenceHelper

object PushTokenStore {

    fun getPushedToken(context: Context): String {
        return PreferenceHelper.getString(context, "open_api_storage", "pushed_token", "")
    }

    fun savePushedToken(context: Context, token: String) {
        PreferenceHelper.putString(context, "open_api_storage", "pushed_token", token)
    }
}
