/*
 * Kinds of effect-loading failure, each built with a readable message.
 */
package effects

enum class EffectErrorType(message: String) {
    NOT_SUPPORT_VERSION("Does not support this version!"),
    PARSE_JSON_ERROR("Can't parse effect from config!"),
    MISSING_END_POINT("Can' find right output node!"),
    WRONG_INPUT("Wrong input!");
}
