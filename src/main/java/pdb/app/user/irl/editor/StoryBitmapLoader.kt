/*
 * Loads the story's preview image (urlPreview with false) through GlideHolder as a Bitmap in the
 * Story storage type. FitWidthTransformation fits it to the target width, and the call waits on
 * the result.
 */
package pdb.app.user.irl.editor

import android.content.Context
import android.graphics.Bitmap
import android.util.Size

import unnamed.EditingStory
import unnamed.FitWidthTransformation
import unnamed.GlideHolder
import unnamed.StorageType
import unnamed.urlPreview

internal class StoryBitmapLoader(
  private val context: Context,
  private val story: EditingStory,
  private val size: Size,
) {
  /**
   * Unlike SampledBitmapLoader there is no override or sampling here, and size.height is passed
   * only to submit.
   */
  suspend operator fun invoke(): Bitmap {
    return GlideHolder
      .with(context)
      .asBitmap()
      .load(urlPreview(story, false))
      .storageType(StorageType.Story)
      .transform(FitWidthTransformation(size.width))
      .submit(size.width, size.height)
      .get()
  }
}
