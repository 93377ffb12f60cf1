/*
 * A sticker that paints a rounded rectangle in its background color and then draws an optional
 * decoration shifted by its offsets. It also converts to and from LabelMeta. applyMeta turns
 * screen fractions into pixels and radians into degrees, and toMeta reverses both, so the two
 * depend on ScreenMetrics reporting the same screen size. Colors are stored here and pushed into
 * the decoration's paint by setColors.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.Size

import pdb.app.user.irl.editor.stickers.LabelMeta
import pdb.app.user.irl.editor.stickers.Point
import pdb.app.user.irl.editor.widgets.sticker.StorySticker

class ColoredTextSticker(
    id: String = randomUuid(),
    content: CharSequence = "",
    textColor: Int = Color.BLACK,
    backgroundColor: Int = Color.WHITE,
    decoration: StickerDecoration? = null,
    originalSize: Size = Size(0, 0),
    private val offsetX: Int = 0,
    private val offsetY: Int = 0,
    var colorLabel: StickerColor = StickerColor.white,
) : StorySticker(id, originalSize) {

    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var backgroundColor: Int = backgroundColor
        private set
    var text: CharSequence = content
    var textColor: Int = textColor
        private set
    var decoration: StickerDecoration? = decoration

    /**
     * The decoration's paint takes the text color, so decoration drawing follows textColor; the
     * new background color is used from the next draw.
     */
    fun setColors(textColor: Int, backgroundColor: Int) {
        this.textColor = textColor
        this.backgroundColor = backgroundColor
        decoration?.paint()?.color = textColor
    }


    override fun draw(canvas: Canvas) {
        val cornerRadiusPx = DensityUtils.dpToPx(4).toFloat()
        canvas.drawRoundRect(
            0f, 0f, size.width.toFloat(), size.height.toFloat(),
            cornerRadiusPx, cornerRadiusPx, backgroundPaint.apply {
                // The color is reapplied on every draw, so the one paint object reflects any later
                // setColors call.
                color = backgroundColor
            }
        )
        // Only the decoration is drawn after this shift; the background rectangle stays at the
        // origin.
        canvas.translate(offsetX.toFloat(), offsetY.toFloat())
        decoration?.draw(canvas)
    }

    fun applyMeta(meta: LabelMeta) {
        // For example, a center x of 0.5 on a 1080-pixel-wide screen gives 540 px.
        centerPoint = PointF(
            (meta.center.x * ScreenMetrics.screenSize().width).toFloat(),
            (meta.center.y * ScreenMetrics.screenSize().height).toFloat()
        )
        text = meta.text
        scale = meta.scale.toFloat()
        rotation = Math.toDegrees(meta.angle).toFloat()
        val presets = ColorPresets.presets(AppContextProvider.context())
        // Fall back to the first preset when no preset matches the color key
        val item = presets.firstOrNull { it.label.key == meta.color } ?: presets.first()
        // When no StickerColor key matches, the previous label is kept, so it can differ from the
        // preset chosen above.
        colorLabel = StickerColor.values().firstOrNull { it.key == meta.color } ?: colorLabel
        setColors(item.textColor, item.backgroundColor)
    }

    /**
     * This inverts applyMeta: 540 px on a 1080-pixel-wide screen becomes 0.5, and rotation in
     * degrees goes back to radians.
     */
    fun toMeta(): LabelMeta = LabelMeta(
        id,
        text = text.toString(),
        center = Point(
            (centerPoint.x / ScreenMetrics.screenSize().width).toDouble(),
            (centerPoint.y / ScreenMetrics.screenSize().height).toDouble(),
        ),
        scale = scale.toDouble(),
        angle = Math.toRadians(rotation.toDouble()),
        color = colorLabel.key,
    )
}
