package app.events

/** The name of the event bus that carries the results of the AI feature with the given code. */
fun eventKey(code: Int): String = "idStringAiFeatureResult_$code"
