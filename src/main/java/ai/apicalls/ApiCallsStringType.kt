/*
 * Subclasses Gson's TypeToken so its generic superclass captures String; adds no members.
 */
package ai.apicalls

import com.google.gson.reflect.TypeToken

class ApiCallsStringType : TypeToken<String>()
