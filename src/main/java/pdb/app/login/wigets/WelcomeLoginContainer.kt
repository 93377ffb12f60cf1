/*
 * A ConstraintLayout that paints its own backdrop before drawing its children. It fills a solid
 * rectangle from the top down to a computed edge, then draws a top-to-bottom gradient from that
 * edge to the bottom. Both gradient stops use loginBgColor, so the gradient is a single color.
 */
package pdb.app.login.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import pdb.app.login.R

import unnamed.getChildAtOrNull
import unnamed.getColorCompat

class WelcomeLoginContainer @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attributeSet, defStyleAttr) {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bgColor = context.getColorCompat(R.color.loginBgColor)
    private val gradientColor = bgColor
    private val gradientDrawable =
        GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(gradientColor, gradientColor))

    override fun dispatchDraw(canvas: Canvas) {
        fillPaint.color = bgColor
        val child = getChildAtOrNull(0)

        // The edge is the larger of the first child's bottom and the view's width. For example, a
        // bottom of 400 and a width of 1080 give 1080, and with no children the width is used.
        val drawTop = maxOf(child?.bottom ?: 0, width)
        canvas.drawRect(
            0f,
            0f,
            width.toFloat(),
            drawTop.toFloat(),
            fillPaint
        )
        gradientDrawable.setBounds(0, drawTop, width, height)
        gradientDrawable.draw(canvas)

        // Called last so that the children are drawn over the painted background.
        super.dispatchDraw(canvas)
    }

}
