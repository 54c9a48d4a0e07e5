/*
 * Closes a nullable resource, suppressing close failures into an existing cause.
 */
package app.io

import java.io.Closeable

fun Closeable?.closeFinally(cause: Throwable?) = when {
	this == null -> {
	}
	cause == null -> close()
	else -> try {
		close()
	} catch (closeException: Throwable) {
		cause.addSuppressed(closeException)
	}
}
