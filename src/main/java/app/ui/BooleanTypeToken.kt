package app.ui

import reflect.TypeToken

/**
 * Concrete subclass that fixes the TypeToken type argument to Boolean.
 */
class BooleanTypeToken:TypeToken<Boolean>() {
}
