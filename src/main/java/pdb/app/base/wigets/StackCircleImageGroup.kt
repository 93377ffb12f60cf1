/*
 * Lays out a row of round images that overlap horizontally and loads each URL with a Glide
 * RequestBuilder the caller supplies. setImages reuses existing children by position, adds new
 * ones through addImageView and removes any left over, so the child count follows the URL list.
 * Each child is shifted by three quarters of itemSize per index, and earlier images get a higher
 * translationZ so they sit on top.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import pdb.app.base.R
import com.bumptech.glide.RequestBuilder
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.dpToPxF
import unnamed.getColorCompat

class StackCircleImageGroup @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
): FrameLayout(context, attributeSet, style) {

    /**
     * Defaults to 32dp and can be overridden by sci_image_size; it only sizes images added
     * afterwards, since existing children keep their layout params.
     */
    var itemSize: Int = 32.dpToPx(context)

    init {
        if (attributeSet != null) {
            val ta = context.obtainStyledAttributes(attributeSet, R.styleable.StackCircleImageGroup)
            itemSize = ta.getDimensionPixelSize(R.styleable.StackCircleImageGroup_sci_image_size, itemSize)
            ta.recycle()
        }
    }

    class Image @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        style: Int = -1
    ): AppCompatImageView(context, attributeSet, style) {
        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            clipToRoundedOutlineDp(-1)
            strokePaint.color = context.getColorCompat(R.color.solid_whitetrans_01)
            strokePaint.style = Paint.Style.STROKE
            strokePaint.strokeWidth = 1.dpToPxF(context)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Draws a 1dp ring using width for both the center x and the radius, which fits
            // because addImageView makes each image square.
            canvas.drawCircle(width/2f, height/2f, width/2f, strokePaint)
        }
    }

    fun isEmpty(): Boolean {
        return childCount <= 0
    }

    fun addImageView(index: Int): Image {
        val iv = Image(context)
        addView(iv, LayoutParams(itemSize, itemSize).apply {
            // Example: an itemSize of 96px and index 2 give 96/32*24*2 = 144px, so each image
            // starts 72px after the previous one and overlaps it by 24px.
            marginStart = ((itemSize / 32.0f) * 24.0f * index).toInt()
        })
        return iv
    }

    fun setImages(imageUrls: List<String>?, requestBuilder: RequestBuilder<Drawable>) {
        // A null list leaves the current images untouched, while an empty list removes them all.
        imageUrls ?: return
        imageUrls.forEachIndexed { index, imageUrl ->
            val cv = if (index < childCount) {
                // The cast throws if any other kind of view was added as a child.
                getChildAt(index) as Image
            } else {
                addImageView(index)
            }
            // With three URLs the z values are 3, 2 and 1, so the first image is drawn above the
            // rest.
            cv.translationZ = (imageUrls.size - index).toFloat()
            requestBuilder
                .load(imageUrl)
                .into(cv)
        }
        val redundantCount = childCount - imageUrls.size
        if (redundantCount > 0) {
            removeViews(imageUrls.size, redundantCount)
        }
    }
}
