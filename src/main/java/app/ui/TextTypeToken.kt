/*
 * Another subclass capturing String as a Gson TypeToken for lookup.
 */
package app.ui

import com.google.gson.reflect.TypeToken

class TextTypeToken : TypeToken<String>() {}
