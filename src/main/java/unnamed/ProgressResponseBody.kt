/*
 * Wraps an OkHttp response body so that reading it reports progress. Each read through the wrapped
 * source adds to a running byte count. Whenever the count changes, a callback is posted to the
 * main thread with the URL, the bytes read so far and the body's content length. Length and type
 * come straight from the wrapped body.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.safedk.android.internal.partials.OkHttpNetworkBridge
import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

class ProgressResponseBody(
    private val url: String,
    private val listener: ProgressListener?,
    private val responseBody: ResponseBody
) : ResponseBody() {

    interface ProgressListener {
        fun onProgress(requestUrl: String, bytesRead: Long, totalBytes: Long)
    }

    override fun contentLength(): Long = responseBody.contentLength()

    override fun contentType(): MediaType? = responseBody.contentType()

    fun wrapSource(source: Source): Source {
        val progressSource = ProgressSource(source, this)
        return progressSource
    }

    /**
     * Each call wraps a fresh source, so counting restarts at zero and the field holds the latest
     * buffer.
     */
    override fun source(): BufferedSource {
        val progressSource = wrapSource(
            OkHttpNetworkBridge.retrofitExceptionCatchingRequestBody_source(responseBody)
        )
        bufferedSource = progressSource.buffer()
        return bufferedSource
    }

    private lateinit var bufferedSource: BufferedSource

    private class ProgressSource(
        source: Source,
        private val progressResponseBody: ProgressResponseBody
    ) : ForwardingSource(source) {
        private var totalBytesRead = 0L
        private var lastNotifiedBytes = 0L

        @Throws(IOException::class)
        override fun read(sink: Buffer, byteCount: Long): Long {
            val bytesRead = super.read(sink, byteCount)
            // read() returns the number of bytes read, or -1 if this source has been exhausted.
            totalBytesRead += if (bytesRead == -1L) 0 else bytesRead

            if (lastNotifiedBytes != totalBytesRead) {
                lastNotifiedBytes = totalBytesRead
                // The posted callback reads totalBytesRead when it runs, not when it is posted.
                // With reads of 8192 and then 4096 bytes, both callbacks may report 12288.
                mainHandler.post {
                    notifyListener(progressResponseBody, this)
                }
            }
            return bytesRead
        }

        private fun notifyListener(body: ProgressResponseBody, source: ProgressSource) {
            val listener = body.listener ?: return
            // totalBytes is -1 when the length is unknown.
            listener.onProgress(body.url, source.totalBytesRead, body.contentLength())
        }
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
