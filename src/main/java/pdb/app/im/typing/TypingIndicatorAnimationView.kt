/*
 * Shows an animated dots drawable in an image view. Each of the three constructors installs a new
 * LoadingDotsDrawable built from the view's context, and setColor passes a dot color on to it.
 */
package pdb.app.im.typing

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import unnamed.LoadingDotsDrawable

class TypingIndicatorAnimationView : AppCompatImageView  {

    constructor(
        context: Context,
    ) : super(context) {
        setImageDrawable(LoadingDotsDrawable(this.context))
    }

    constructor(
        context: Context, attrs: AttributeSet?,
    ) : super(context, attrs) {
        setImageDrawable(LoadingDotsDrawable(this.context))
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        setImageDrawable(LoadingDotsDrawable(this.context))
    }

    /**
     * Does nothing if the drawable has since been replaced with one of another type.
     */
    fun setColor(color: Int) {
        (drawable as? LoadingDotsDrawable)?.setDotColor(color)
    }
}
