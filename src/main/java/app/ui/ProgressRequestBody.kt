/*
 * Wraps an OkHttp request body so each chunk written toward the network is counted and reported to
 * a listener. writeTo puts a counting forwarding sink under a buffer, lets the wrapped body write
 * into that buffer, then flushes it. Length and media type are passed through from the wrapped
 * body.
 */
package app.ui

import kotlin.math.min
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

class ProgressRequestBody(
    private val requestBody: RequestBody,
    val listener: (bytesRead: Long, contentLength: Long) -> Unit
) : RequestBody() {

    override fun contentLength(): Long = requestBody.contentLength()

    override fun contentType(): MediaType? = requestBody.contentType()

    override fun writeTo(sink: BufferedSink) {
        val progressSink = ProgressForwardingSink(sink, this)
        val bufferedSink = progressSink.buffer()

        requestBody.writeTo(bufferedSink)
        // Without this flush, bytes still held in the buffer would reach neither the real sink nor
        // the listener.
        bufferedSink.flush()
    }

    private class ProgressForwardingSink(
        sink: BufferedSink,
        private val requestBody: ProgressRequestBody
    ) : ForwardingSink(sink) {

        private var totalLength: Long = 0L
        private var bytesWritten: Long = 0L

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)

            // The length is read on the first write; a body reporting 0 is asked again on every
            // write.
            if (totalLength == 0L) {
                totalLength = requestBody.contentLength()
            }

            // Example: with a length of 1000 and writes of 600 and 600, the listener gets 600 and
            // then 1000.
            bytesWritten += byteCount

            // Capped at totalLength, when known, so the listener never sees more than the declared length.
            val progressed = if (totalLength < 0L) bytesWritten else min(bytesWritten, totalLength)

            // Update progress
            requestBody.listener(progressed, totalLength)
        }
    }
}
