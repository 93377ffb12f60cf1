/*
 * Reads an image file's width, height and byte length, asks the view model's repository for an
 * upload signature, and returns all four with the signature as PhotoMeta.
 */
package pdb.app.profilebase.post

import android.net.Uri

import androidx.core.net.toFile

import pdb.app.network.aws.BizReqBody

import unnamed.ImageSizeReader
import unnamed.PostState
import unnamed.isHttpUri

class UploadBizRequest(
    private val fileUri: Uri, private val model: PostResourceViewModel<*>, private val image: PostState, private val mediaType: String
) {
    suspend operator fun invoke(): PhotoMeta {
        val path = fileUri.toFile().absolutePath
        val (width, height) = ImageSizeReader.readSize(path)
        val length = fileUri.toFile().length()
        // The last flag is true only when the image's own uri is http; a null uri gives false.
        val sign = model.repository.requestSign(image.requestScope, BizReqBody.create(
            mediaType, length, width, height, image.uri?.isHttpUri() == true
        ))
        return PhotoMeta(width, height, length, mediaType, sign)
    }
}
