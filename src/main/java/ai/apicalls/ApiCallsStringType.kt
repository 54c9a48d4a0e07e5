package ai.apicalls

import reflect.a_2

/**
 * Fixes the type argument to String and declares no members of its own.
 */
class ApiCallsStringType : a_2<String>()
