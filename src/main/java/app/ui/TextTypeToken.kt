package app.ui

import reflect.TypeToken

/**
 * Same type argument as StringTypeToken, String, but a distinct class.
 */
class TextTypeToken : TypeToken<String>() {}
