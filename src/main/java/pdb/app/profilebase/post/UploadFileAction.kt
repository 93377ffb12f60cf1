/*
 * Uploads the file behind a shared uri reference via the view model's repository, with listener
 * getting progress.
 */
package pdb.app.profilebase.post

import android.net.Uri

import androidx.core.net.toFile

import kotlin.jvm.internal.Ref

import unnamed.SignData

class UploadFileAction(
    private val model: PostResourceViewModel<*>,
    private val uri: Ref.ObjectRef<Uri?>,
    private val mediaType: String,
    private val signData: SignData?,
    private val listener: (Double) -> Unit
) {
    suspend operator fun invoke(): String {
        // The uri is read at call time; null throws IllegalArgumentException, null signData fails
        // the cast.
        return model.repository.uploadImage(
            uri.element?.toFile() ?: throw IllegalArgumentException("Null upload uri"),
            mediaType,
            signData as SignData, listener
        )
    }
}
