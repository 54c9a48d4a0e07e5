/*
 * Subclasses Gson's TypeToken so its generic superclass captures Int; adds no members.
 */
package ai.apicalls

import com.google.gson.reflect.TypeToken

class ApiCallsIntegerTypeA : TypeToken<Int>()
