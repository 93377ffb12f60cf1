/*
 * Writes the generated bitmap to the preview file, then uploads that file as a JPEG preview
 * through the model's event channel and returns the upload's string result.
 */
package pdb.app.user

import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.load.ImageHeaderParser
import java.io.File
import unnamed.BizType
import unnamed.ImageSaver

class SavePreviewCoroutine(
    private val genBitmap: Bitmap,
    private val previewFile: File,
    private val model: HomeUserProfileViewModel
) {

    suspend fun run(): String {
        ImageSaver.save(genBitmap, previewFile)
        return model.eventChannel.upload(Uri.fromFile(previewFile), ImageHeaderParser.ImageType.JPEG, BizType.IRLPreview)
    }

}
