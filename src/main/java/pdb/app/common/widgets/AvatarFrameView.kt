package pdb.app.common.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The decoration frame drawn over a user's avatar. [setExtraScale] sizes the frame relative to the
 * avatar it sits on (1 = the view's own bounds).
 */
class AvatarFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    fun setExtraScale(scale: Float) {
        scaleX = scale
        scaleY = scale
    }
}
