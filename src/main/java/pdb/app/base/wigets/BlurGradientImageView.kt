/*
 * An image view that keeps its own reference to the last bitmap it was given, whether set directly
 * or wrapped in a BitmapDrawable.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class BlurGradientImageView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : AppCompatImageView(context, attributeSet, style) {
    /**
     * This is replaced only by bitmap sources; a drawable of another type leaves the previous
     * reference in place.
     */
    private var bitmap: Bitmap? = null
    private var maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dstInXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        bitmap = bm
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (drawable is BitmapDrawable) {
            bitmap = drawable.bitmap
        }
    }
}
