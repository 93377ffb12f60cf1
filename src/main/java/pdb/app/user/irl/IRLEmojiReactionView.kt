/*
 * Builds a circular badge with a blurred backdrop that shows one emoji string. A centered text
 * view sits on a blur frame layout, a ring drawable is drawn as the foreground, and a faint black
 * tint is painted over the layout's own drawing. Callers only read or set emoji.
 */
package pdb.app.user.irl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.content.ContextCompat
import pdb.app.base.wigets.PBDTextView
import pdb.app.blur.FastBlurEffect
import pdb.app.blur.view.BackdropVisualEffectFrameLayout
import pdb.app.user.R
import unnamed.FontWeight
import unnamed.clipToCircle
import unnamed.withAlpha

class IRLEmojiReactionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : BackdropVisualEffectFrameLayout(context, attributeSet, style) {

    /**
     * Built with this view's attribute set and style.
     */
    private val emojiText: PBDTextView = PBDTextView(context, attributeSet, style)

    private val overlayTint = 0xFF000000.toInt().withAlpha(0.1f)

    init {
        clipChildren = false
        clipToPadding = false
        setVisualEffect(FastBlurEffect())
        simpleSize = 10f
        clipToCircle()

        emojiText.textSize = 25f
        emojiText.setFontWeight(FontWeight.SemiBold)
        emojiText.setTextColor(Color.WHITE)
        addView(
            emojiText,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        )
        foreground = ContextCompat.getDrawable(context, R.drawable.bg_add_with_ring)?.mutate()?.apply {
            // This gives 95% opacity, since 255 * 95 / 100 is 242 in integer math; mutate keeps
            // this alpha from changing other users of the same drawable.
            alpha = 255 * 95 / 100
        }
    }

    var emoji:String
        get() {
            return emojiText.text.toString()
        }
        set(value) {
            emojiText.text = value
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after super.onDraw, so the 10% black tint lies over the layout's own drawing but
        // under the children and the foreground.
        canvas.drawColor(overlayTint)
    }
}
