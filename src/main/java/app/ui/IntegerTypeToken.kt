package app.ui

import reflect.TypeToken

/**
 * Concrete subclass that fixes the TypeToken type argument to Int.
 */
class IntegerTypeToken: TypeToken<Int>() {
}
