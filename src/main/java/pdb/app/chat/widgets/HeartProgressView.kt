/*
 * Draws a heart that fills with an orange wave as progress goes from 0 to 1, sized from an 88dp
 * base times a styled scale. Each onDraw builds the wave path inside an offscreen layer, masks it
 * to the heart shape with DST_IN, restores the layer and then paints an overlay bitmap on top.
 * While progress is strictly between 0 and 1, each frame also advances the scroll offset and wave
 * phase and schedules another draw, so the motion lasts only while frames keep coming. setSize
 * runs from init with the styled scale and can be called again to rescale every dimension.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.isVisible
import kotlin.math.abs
import pdb.app.chat.R
import unnamed.dpFloat
import unnamed.dpInt
import unnamed.lazyNone

class HeartProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // 动画进度（0 - 1）
    var progress: Float = 0f
        set(value) {
            // Not clamped: values above 1 raise the level above fillTop, and values below 0 push
            // it under the fill bottom.
            field = value
            invalidate()
        }

    private val paint: Paint = Paint()
    private var wavePath = Path()
    private var waveAmplitude = 4.dpFloat  // 波浪高度（控制形状夸张程度）
    private var waveSegmentWidth = 20.dpFloat // 半个波长（越小越密）
    private var scrollOffset = 0f   // 波浪水平滚动偏移
    private var scrollSpeed = 1f    // 每帧的横向移动像素数
    private var wavePhase = 0f      //波浪垂直动画参数
    private var phaseStep = 0.05f
    private var phaseLimit = 3.dpFloat
    private var fillTop = 26.67.dpFloat  //填充区域参数
    private var fillHeight = 36.69.dpFloat

    private var viewSize = 88.dpInt


    /**
     * Rasterized once, at the viewSize current on first draw; later size changes only stretch it
     * into bounds.
     */
    private val heartDrawable: Bitmap by lazyNone {
        ContextCompat.getDrawable(context, R.drawable.ic_heart_svg)!!.toBitmap(viewSize, viewSize)
    }
    private val blendDrawable: Bitmap by lazyNone {
        BitmapFactory.decodeResource(resources, R.drawable.fg_heart_blend)
    }
    private val bounds = RectF()
    private val blendSrcRect = Rect()
    private val blendMode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

    init {
        context.obtainStyledAttributes(attrs, R.styleable.HeartProgressView).apply {
            // 读取所有属性
            try {
                setSize(getFloat(R.styleable.HeartProgressView_scaleBase88DP, 1f))
            } finally {
                recycle()
            }
        }
        paint.color = Color.parseColor("#FF944D")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())

        val count = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        try {
            // 绘制填充区域路径
            wavePath.reset()
            // The level falls from fillTop at progress 1 to fillTop + fillHeight at 0; at scale 1
            // and progress 0.5 it is 26.67 + 0.5 × 36.69 ≈ 45.0dp from the top.
            val fillY = fillTop + (1 - progress) * fillHeight
            val fillBottom = fillTop + fillHeight
            val canvasWidth = canvas.width.toFloat()
            // Two extra half-waves beyond the width leave slack for shifting the path left while
            // it scrolls; at scale 1 on an 88dp canvas this is 88 / 20 + 2 = 6.4, so fullWidth is
            // 128dp.
            val segments = canvasWidth / waveSegmentWidth + 2
            val fullWidth = segments * waveSegmentWidth
            wavePath.moveTo(fullWidth, fillY)
            wavePath.lineTo(fullWidth, fillBottom)
            wavePath.lineTo(0f, fillBottom)
            wavePath.lineTo(0f, fillY)

            // 贝塞尔曲线
            val wh = waveAmplitude - wavePhase
            // Each iteration adds one full wavelength: a half-wave bent downward by the control
            // height wh, then one bent upward, each waveSegmentWidth wide; close() then joins the
            // end back to the right edge.
            repeat(segments.toInt()) {
                wavePath.rQuadTo(
                    waveSegmentWidth / 2,
                    wh,
                    waveSegmentWidth,
                    0f
                )
                wavePath.rQuadTo(
                    waveSegmentWidth / 2,
                    -wh,
                    waveSegmentWidth,
                    0f
                )
            }
            wavePath.close()

            // 波浪滚动实现
            if (progress > 0f && progress < 1f) {
                // The offset drifts left by scrollSpeed per frame and snaps back to 0 once it goes
                // below canvas.width − fullWidth; at scale 1 on 88dp that limit is −40dp, exactly
                // one 40dp wavelength, so the snap lands on an identical wave shape.
                wavePath.offset(scrollOffset, 0f)
                scrollOffset -= scrollSpeed
                if (scrollOffset < canvas.width - fullWidth) {
                    scrollOffset = 0f
                }
                // wavePhase bounces between about −phaseLimit and +phaseLimit: dropping below
                // flips the step negative so the subtraction raises it, and rising above flips it
                // back; wh therefore swings between about 1dp and 7dp at scale 1.
                wavePhase -= phaseStep
                if (wavePhase < -phaseLimit) {
                    phaseStep = -abs(phaseStep)
                } else if (wavePhase > phaseLimit) {
                    phaseStep = abs(phaseStep)
                }
                // The next frame is requested only while visible, so a hidden view stops animating
                // until something else invalidates it.
                if (isVisible) {
                    postInvalidate()
                }
            }

            //绘制波浪填充区域
            canvas.drawPath(wavePath, paint)

            // DST_IN keeps the wave only where the heart bitmap is opaque; the xfermode is cleared
            // before the layer is restored so the later overlay draw is not masked.
            paint.xfermode = blendMode
            bounds.set(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
            canvas.drawBitmap(heartDrawable, null, bounds, paint)
            paint.xfermode = null
        } finally {
            // Restoring composites the masked layer onto the canvas; doing it in finally keeps the
            // save count balanced if drawing throws.
            canvas.restoreToCount(count)
        }

        // Drawn after the restore, so the overlay covers the whole view unmasked, stretched into
        // bounds.
        blendSrcRect.set(0, 0, blendDrawable.width, blendDrawable.width)
        canvas.drawBitmap(blendDrawable, blendSrcRect, bounds, paint)
    }

    /**
     * Specs from the parent are ignored; the view is always a viewSize square, 88dp times the
     * scale.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(viewSize, viewSize)
    }

    /**
     * Every dimension is its 88dp-design value times scale; scrollSpeed never drops below 1px per
     * frame, so small scales still scroll.
     */
    fun setSize(scale: Float) {
        waveAmplitude = 4.dpFloat * scale
        waveSegmentWidth = 20.dpFloat * scale
        phaseLimit = 3.dpFloat * scale
        fillTop = 26.67.dpFloat * scale
        fillHeight = 36.69.dpFloat * scale
        viewSize = (88.dpInt * scale).toInt()
        phaseStep = 0.05f * scale
        scrollSpeed = scale.coerceAtLeast(1f)
        requestLayout()
    }
}
