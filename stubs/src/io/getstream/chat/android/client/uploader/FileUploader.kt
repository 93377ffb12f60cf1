// Stand-in for the Stream Chat SDK's io.getstream.chat.android.client.uploader.FileUploader (the SDK is
// not served): the uploader an app gives for chat files and images; the members the app implements.
package io.getstream.chat.android.client.uploader

import io.getstream.chat.android.client.utils.ProgressCallback
import io.getstream.chat.android.models.UploadedFile
import io.getstream.result.Result
import java.io.File

interface FileUploader {
    fun uploadFile(channelType: String, channelId: String, userId: String, file: File): Result<UploadedFile>

    fun uploadFile(channelType: String, channelId: String, userId: String, file: File, callback: ProgressCallback): Result<UploadedFile>

    fun uploadImage(channelType: String, channelId: String, userId: String, file: File): Result<UploadedFile>

    fun uploadImage(channelType: String, channelId: String, userId: String, file: File, callback: ProgressCallback): Result<UploadedFile>
}
