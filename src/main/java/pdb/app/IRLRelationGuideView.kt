/*
 * Builds a full-screen guide overlay: a blurred, dimmed backdrop with a title, a mirrored arrow
 * and a snapshot image stacked at the bottom. Callers place the stack with setRegion, give the
 * snapshot with setTargetBitmap and may give a route with setRouterUrl. Tapping anywhere removes
 * the overlay. Tapping the snapshot first asks onTargetClick, and when that returns false it
 * routes to the stored URL before removing itself.
 */
package pdb.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import pdb.app.base.router.Router
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import pdb.app.blur.FastBlurEffect
import pdb.app.blur.view.BackdropVisualEffectLinearLayout
import unnamed.ColorUtils2
import unnamed.FontWeight2
import unnamed.dp
import unnamed.getColorCompat
import unnamed.removeFromParent
import unnamed.screenHeight
import unnamed.screenWidth

class IRLRelationGuideView constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0, val onTargetClick: () -> Boolean
) : BackdropVisualEffectLinearLayout(context, attributeSet, style) {

    private val titleView = PBDTextView(context)
    private val arrowView = PDBImageView(context)
    private val targetView = PDBImageView(context)

    init {
        visualEffect = FastBlurEffect()
        simpleSize = 12f
        orientation = VERTICAL
        gravity = Gravity.BOTTOM
        titleView.textSize = 16f
        titleView.setFontWeight(FontWeight2.Medium)
        // Scales 187 units of a 375-wide design to the real screen width. Multiplying before
        // dividing keeps integer math from truncating the ratio to zero, so a 1080-pixel screen
        // gives 538.
        titleView.maxWidth = 187 * screenWidth / 375
        titleView.text = context.getString(R.string.prompt_irl_connected)

        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = 100.dp
            bottomMargin = 10.dp
        })
        titleView.setTextColor(context.getColorCompat(R.color.black_80))

        arrowView.setImageResource(R.drawable.ic_guide_arrow)
        arrowView.scaleX = -1f
        addView(arrowView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = 70.dp
            bottomMargin = 10.dp
        })

        targetView.adjustViewBounds = true
        targetView.scaleType = ImageView.ScaleType.FIT_START
        addView(targetView, LayoutParams(LayoutParams.WRAP_CONTENT, 45.dp).apply {
            marginStart = 12.dp
        })

        setOnClickListener {
            removeFromParent()
        }

        targetView.setOnClickListener {
            if (onTargetClick()) removeFromParent()
            else {
                routerUrl?.let { Router.tryRoute(it) }
                removeFromParent()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after super so the 30% black layer dims the blurred backdrop.
        canvas.drawColor(ColorUtils2.withAlpha(Color.BLACK, 0.3f))
    }

    fun setRegion(rect: Rect) {
        // With bottom gravity, this padding lifts the stack so the snapshot, which has no bottom
        // margin, ends at rect.bottom; a screenHeight of 2000 and a rect.bottom of 1500 give 500
        // pixels.
        val bottomPadding = screenHeight - rect.bottom
        setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
    }

    fun setTargetBitmap(bitmap: Bitmap) {
        targetView.setImageBitmap(bitmap)
    }

    /**
     * Its null initializer runs after the init block, which causes no harm because only the click
     * lambda reads it, at tap time.
     */
    private var routerUrl: String? = null

    fun setRouterUrl(url: String) {
        routerUrl = url
    }
}
