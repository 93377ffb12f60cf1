/*
 * An image view that overlays a circular progress spinner as its foreground. Loadable's setLoading
 * starts or stops the spinner, shows or hides it, and dims the image while loading.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import pdb.app.base.R

import unnamed.CircularProgressDrawable
import unnamed.Loadable
import unnamed.dpToPx
import unnamed.getColorCompat

class ChatEntranceView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : androidx.appcompat.widget.AppCompatImageView(context, attributeSet, style), Loadable {
    private val loadingDrawable =
        CircularProgressDrawable(dpToPx(20, context), context.getColorCompat(R.color.gray_04))
    private var loading = true

    init {
        foreground = loadingDrawable
        loading = true
    }

    override fun setLoading(value: Boolean) {
        loading = value
        loadingDrawable.setVisible(value, false)
        // 127 is about half opacity. Only the current drawable is dimmed, so an image set later
        // keeps its own alpha.
        drawable?.alpha = if (value) 127 else 255
        loadingDrawable.setRunning(value)
    }
}
