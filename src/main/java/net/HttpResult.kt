package net

/**
 * Outcome of one HTTP call (com.arcsoft.perfect365.await): the body text, or the HTTP status (-1
 * when the call threw) with its message.
 */
sealed class HttpResult<out T> {
    class Success<T>(val value: T) : HttpResult<T>()
    class Failure(val statusCode: Int, val msg: String?) : HttpResult<Nothing>()
}
