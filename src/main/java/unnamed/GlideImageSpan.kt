/*
 * Shows a remotely loaded image inline in a TextView's text. The constructor starts a Glide load
 * sized to width by height and center-cropped. Until that load finishes, getDrawable returns the
 * placeholder, and afterwards it returns the loaded drawable. The draw method then positions that
 * drawable vertically according to the alignment value.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class GlideImageSpan(private val targetTextView: TextView, private val model: Any, val width: Int, val height: Int, private val placeholder: Drawable = ColorDrawable(-1), private val alignment: Int = 2) : DynamicDrawableSpan() {
    private var cachedDrawable: Drawable? = null

    init {
        // The placeholder gets the same bounds as the loaded image, so draw measures both the same
        // way.
        placeholder.setBounds(0, 0, width, height)
        Glide.with(targetTextView.context)
            .asDrawable()
            .override(width, height)
            .load(model)
            .centerCrop()
            .dontAnimate()
            .into(
                object : CustomTarget<Drawable>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        resource.setBounds(0, 0, width, height)
                        cachedDrawable = resource
                        // A span is not redrawn on its own, so the view is invalidated to swap the
                        // placeholder for the image.
                        targetTextView.invalidate()
                    }
                }
            )
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val dra = drawable
        canvas.save()
        // This is the bottom alignment used for any other alignment value: with bottom 40 and
        // height 20, the image starts at 20.
        var transY = bottom - dra.bounds.bottom
        // 1: align to the baseline, 2: center vertically in the line
        if (alignment == 1) {
            transY -= paint.fontMetricsInt.descent
        } else if (alignment == 2) {
            // With top 0, bottom 40 and height 20, this gives 0 + 20 - 10 = 10.
            transY = top + (bottom - top) / 2 - dra.bounds.height() / 2
        }
        canvas.translate(x, transY.toFloat())
        dra.draw(canvas)
        canvas.restore()
    }

    override fun getDrawable(): Drawable = cachedDrawable ?: placeholder
}
