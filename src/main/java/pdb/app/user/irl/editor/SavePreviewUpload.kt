/*
 * Writes the generated bitmap to the preview file, then uploads that file through the view model's
 * eventFlow as a JPEG in the IRLPreview category and returns the String result.
 */
package pdb.app.user.irl.editor

import android.graphics.Bitmap
import android.net.Uri

import com.bumptech.glide.load.ImageHeaderParser

import java.io.File

import unnamed.BitmapSaver
import unnamed.UploadCategory

internal class SavePreviewUpload(
  private val genBitmap: Bitmap,
  private val previewFile: File,
  private val model: StoryEditorViewModel,
) {
  suspend operator fun invoke(): String {
    // This save must finish first because the upload reads previewFile through its file Uri.
    BitmapSaver.save(genBitmap, previewFile)
    return model
      .eventFlow
      .upload(
        Uri.fromFile(previewFile),
        ImageHeaderParser.ImageType.JPEG,
        UploadCategory.IRLPreview,
      )
  }
}
