/*
 * Shows an image that keeps its aspect ratio and is center-cropped to fill its bounds. If
 * restoring saved view state throws, the error is logged instead.
 */
package pdb.app.base.ui

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import unnamed.Logger

class AvatarImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // A failed restore is logged instead of crashing
        runCatching {
            super.onRestoreInstanceState(state)
        }.onFailure {
            // Logs the view's own description first, so the error entry shows which view failed.
            Logger.debug { toString() }
            Logger.error("PDB", it)
        }
    }
}
