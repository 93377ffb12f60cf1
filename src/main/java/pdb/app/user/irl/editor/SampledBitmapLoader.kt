/*
 * Loads the story's thumbnail through GlideHolder as a Bitmap in the Story storage type, sized to
 * the given size and passed through a SamplingTransformation.
 */
package pdb.app.user.irl.editor

import android.content.Context
import android.graphics.Bitmap
import android.util.Size

import unnamed.EditingStory
import unnamed.GlideHolder
import unnamed.SamplingTransformation
import unnamed.StorageType
import unnamed.samplingOptions
import unnamed.urlThumbnail

internal class SampledBitmapLoader(
  private val context: Context,
  private val story: EditingStory,
  private val size: Size,
  private val sampling: Int,
) {
  /**
   * override and submit both request size.width by size.height, and keepOriginal is false. The
   * suspend call then waits on the submitted target with get().
   */
  suspend operator fun invoke(): Bitmap {
    return GlideHolder
      .with(context)
      .asBitmap()
      .load(urlThumbnail(story))
      .storageType(StorageType.Story)
      .override(size.width, size.height)
      .transform(
        SamplingTransformation(
          sampling = sampling,
          keepOriginal = false,
          options = samplingOptions(true),
        ),
      )
      .submit(size.width, size.height)
      .get()
  }
}
