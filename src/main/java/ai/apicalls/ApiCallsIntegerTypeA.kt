package ai.apicalls

import reflect.a_2

/**
 * Fixes the type argument to Int and declares no members of its own.
 */
class ApiCallsIntegerTypeA : a_2<Int>()
