package unnamed

import android.content.Context
import android.graphics.Canvas
import android.view.View
import pdb.app.user.irl.editor.widgets.sticker.StorySticker

/**
 * Draws a sticker where it stands: its box centred on its centre point, turned by its rotation
 * and grown by its scale (the same box ScreenMetrics hit-tests).
 */
class StickerRenderer(private val context: Context, private val view: View) {

    fun draw(canvas: Canvas, sticker: StorySticker) {
        val save = canvas.save()
        canvas.translate(sticker.centerPoint.x, sticker.centerPoint.y)
        canvas.rotate(sticker.rotation)
        canvas.scale(sticker.scale, sticker.scale)
        canvas.translate(-sticker.size.width / 2f, -sticker.size.height / 2f)
        sticker.draw(canvas)
        canvas.restoreToCount(save)
    }
}
