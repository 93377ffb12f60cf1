/*
 * Sends a file as a multipart form POST to the signed URL in AWSUploadFormData, with the form
 * fields first and the file under the part name "file". Both entry points build the same request
 * and execute it synchronously on the client from ServiceFactory through Firebase's traced
 * execute. Each then logs the status and body and checks the body for "EntityTooLarge". upload
 * suspends on Dispatchers.IO and throws on that marker, while uploadFile blocks, reports progress
 * and returns the error instead.
 */
package unnamed

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.source
import pdb.app.network.aws.AWSUploadFormData
import java.io.File

object AwsFileUploader {

    /**
     * Returns response.isSuccessful, and exceptions from execute as well as
     * UploadTooLargeException reach the caller.
     */
    suspend fun upload(
        file: File,
        mediaType: String,
        sigData: AWSUploadFormData
    ): Boolean = withContext(Dispatchers.IO) {
        Logger3.d("Uploader", "start upload [${file.absolutePath}]")
        val client = ServiceFactory.okHttpClient()

        val multipart = MultipartBody.Builder()
        multipart.setType(MultipartBody.FORM)
        // Each signed field becomes its own text part, added before the file part so the fields
        // come before the file bytes in the body.
        sigData.formData.forEach { (s, s2) ->
            multipart.addFormDataPart(s, s2)
        }
        multipart.addFormDataPart(
            "file",
            null,
            file.asRequestBody(mediaType.toMediaType()),
        )

        val uploadRequest = Request.Builder()
            .url(sigData.url)
            .post(multipart.build())
            .header("NO_AUTH", "true")
            .build()

        val call = client.newCall(uploadRequest)

        val response = FirebasePerfOkHttpClient.execute(call)
        Logger3.i("Uploader", "Response [${response.code}]  ${response.message}")

        val ret = response.body?.string()
        Logger3.a("Uploader") {
            "${ret}"
        }

        if (ret != null) {
            if (ret.contains("EntityTooLarge")) {
                throw UploadTooLargeException()
            }
        }

        runCatching {
            response.close()
        }

        return@withContext response.isSuccessful
    }

    /**
     * Thrown by upload and returned by uploadFile when the response body contains
     * "EntityTooLarge", whatever the status code.
     */
    class UploadTooLargeException : IllegalStateException()

    /**
     * Blocks the calling thread, so call it from a worker thread; it returns null once a response
     * arrives without the too-large marker, returns UploadTooLargeException when the marker is
     * present, and lets network errors from execute escape as exceptions.
     */
    fun uploadFile(
        file: File,
        mediaType: String,
        sigData: AWSUploadFormData,
        progressCallback: ((Double) -> Unit)? = null,
    ): Throwable? {
        Logger3.i("Uploader", "start upload ${file.length() / 1024}KB [${file.name}]")
        val client = ServiceFactory.okHttpClient()
        val multipartBuilder = MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            sigData.formData.forEach { (s, s2) ->
                addFormDataPart(s, s2)
            }
            val type = mediaType.toMediaType()
            // The file length is read once here so that contentLength and the progress ratio use
            // the same total.
            var bytesUploaded = 0L
            val length = file.length()
            addFormDataPart(
                "file",
                null,
                object : RequestBody() {
                    override fun contentLength(): Long {
                        return length
                    }

                    override fun contentType(): MediaType {
                        return type
                    }

                    override fun writeTo(sink: BufferedSink) {
                        // Only this part's bytes pass through the wrapper, so multipart boundaries
                        // and headers are not counted; for example, a 400,000-byte file reports
                        // 0.25 after 100,000 bytes, and at the end its 1.0 is clamped to 0.98.
                        val progressSink = object : ForwardingSink(sink) {
                            override fun write(source: Buffer, byteCount: Long) {
                                super.write(source, byteCount)
                                bytesUploaded += byteCount
                                // Progress stays below 1 until the server has answered
                                progressCallback?.invoke(
                                    (bytesUploaded.toDouble() / length).coerceAtMost(0.98)
                                )
                            }
                        }
                        file.source().use { source ->
                            progressSink.buffer().let { bufferedSink ->
                                bufferedSink.writeAll(source)
                                // Flushing pushes the last buffered bytes through progressSink, so
                                // the final count reaches the callback before writeTo returns.
                                bufferedSink.flush()
                            }
                        }
                    }
                },
            )
        }

        val requestBody = multipartBuilder.build()
        val request = Request.Builder()
            .url(sigData.url)
            .post(requestBody)
            .header("NO_AUTH", "true")
            .build()
        val call = client.newCall(request)

        val response = FirebasePerfOkHttpClient.execute(call)
        Logger3.i("Uploader", "Response [${response.code}]  ${response.message}")

        val ret = response.body?.string()
        Logger3.a("Uploader") {
            "${ret}"
        }

        if (ret != null) {
            if (ret.contains("EntityTooLarge")) {
                return UploadTooLargeException()
            }
        }

        /**
         * Reported only after the body has been read, which keeps this value above the 0.98 cap of
         * the upload phase.
         */
        progressCallback?.invoke(0.99)

        runCatching {
            response.close()
        }

        return null
    }
}
