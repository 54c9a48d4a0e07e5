/*
 * Subclass capturing String as a Gson TypeToken for runtime type lookup.
 */
package app.ui

import com.google.gson.reflect.TypeToken

class StringTypeToken:TypeToken<String>() {
}
