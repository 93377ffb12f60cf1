/*
 * Builds, only when invoked, a text showing the source bitmap's width*height and the target size.
 */
package pdb.app.user.irl.editor

import android.graphics.Bitmap
import android.util.Size

internal class BitmapSizeMessage(
  private val sourceBitmap: Bitmap,
  private val size: Size,
) : () -> String {
  override fun invoke(): String = "sourceBitmap size: ${sourceBitmap.width}*${sourceBitmap.height} -> $size"
}
