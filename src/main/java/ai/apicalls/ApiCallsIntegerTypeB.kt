/*
 * Captures the same Int type as ApiCallsIntegerTypeA, as a separate TypeToken class without
 * members.
 */
package ai.apicalls

import com.google.gson.reflect.TypeToken

class ApiCallsIntegerTypeB : TypeToken<Int>()
