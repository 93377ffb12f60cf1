// Stand-in for the Stream Chat SDK's io.getstream.chat.android.client.utils.ProgressCallback (the SDK is
// not served): how an upload reports its progress and end.
package io.getstream.chat.android.client.utils

import io.getstream.result.Error

interface ProgressCallback {
    fun onSuccess(url: String?)

    fun onError(error: Error)

    fun onProgress(bytesUploaded: Long, totalBytes: Long)
}
