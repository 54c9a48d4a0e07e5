package ai.apicalls

import reflect.a_2

/**
 * Same type argument as ApiCallsIntegerTypeA, but a distinct class with no members.
 */
class ApiCallsIntegerTypeB : a_2<Int>()
