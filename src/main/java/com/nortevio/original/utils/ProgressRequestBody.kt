/*
 * Streams a file as an image request body and reports the bytes written so far, against the file
 * length, after each chunk.
 */
package com.nortevio.original.utils

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio
import java.io.File

class ProgressRequestBody(
    private var file: File,
    private var progressCallback: (transferred: Long, totalSize: Long) -> Unit
) : RequestBody() {

    /**
     * Counts the writeTo calls on this instance. Progress is reported only from the second call
     * onward.
     */
    private var writeCount: Int = 0
    //in bytes - Lower this value for more progress frequency
    private val chunkSize = 2048L

    override fun contentLength(): Long {
        return file.length()
    }

    override fun contentType(): MediaType? {
        return MediaType.parse("image/*")
    }

    override fun writeTo(sink: BufferedSink?) {
        writeCount++
        val source = Okio.source(file)
        var read =0L
        var totalRead = 0L

        source.use {
            // Each pass reads up to chunkSize bytes into the sink's buffer and flushes them, until
            // the source returns -1 at the end of the file.
            while ({ read = source.read(sink!!.buffer(), chunkSize); read }() != -1L) {
                totalRead += read
                if (writeCount > 1) {
                    progressCallback(totalRead, contentLength())
                }
                sink?.flush()
            }
        }

    }
}
