package pdb.app.profilebase.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pools
import unnamed.ContentItem

/**
 * Rows under a comment that show a short summary of its replies: up to [MAX_LINES] replies as
 * "name: text" lines (the OP's name marked), then a "view all" line when the comment has more.
 * Row views come from [viewPools] when set and go back there when the rows are rebuilt.
 */
class SummaryReplyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var viewPools: Pools.SimplePool<TextView>? = null

    init {
        orientation = VERTICAL
    }

    /** Shows [comments] (the first [MAX_LINES]) of the [replyCount] replies to comment [commentId]. */
    fun req(comments: List<ContentItem>?, replyCount: Int, opUid: String?, commentId: String?) {
        for (i in 0 until childCount) {
            (getChildAt(i) as? TextView)?.let { viewPools?.release(it) }
        }
        removeAllViews()
        val shown = comments.orEmpty().take(MAX_LINES)
        for (reply in shown) {
            val row = SpannableStringBuilder()
            val name = reply.authorUsername().orEmpty()
            row.append(name, StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (opUid != null && reply.authorUserId() == opUid) row.append(" (OP)")
            row.append(": ").append(reply.content())
            addView(acquireRow().apply { text = row; tag = reply.id() })
        }
        if (replyCount > shown.size) {
            val more = context.getString(pdb.app.wording.R.string.view_all_x_replies).replace(" x ", " $replyCount ")
            addView(acquireRow().apply { text = more; tag = commentId })
        }
        visibility = if (childCount > 0) VISIBLE else GONE
    }

    private fun acquireRow(): TextView = viewPools?.acquire() ?: AppCompatTextView(context).apply {
        maxLines = 2
        ellipsize = android.text.TextUtils.TruncateAt.END
    }

    /**
     * A small pill badge drawn inline with the text: the covered characters are drawn in
     * textColor at textSize over a rounded rectangle in backgroundColor. horizontalPadding is added
     * on both sides of the text, verticalPadding above and below it; all sizes are pixels.
     * bold draws the badge text in a bold face. The badge is centred on the line's text.
     */
    class RoundedBackgroundSpan @JvmOverloads constructor(
        private val backgroundColor: Int,
        private val textColor: Int,
        horizontalPadding: Number,
        verticalPadding: Number,
        textSize: Number,
        cornerRadius: Number,
        private val bold: Boolean = false,
    ) : ReplacementSpan() {
        private val horizontalPadding = horizontalPadding.toFloat()
        private val verticalPadding = verticalPadding.toFloat()
        private val textSize = textSize.toFloat()
        private val cornerRadius = cornerRadius.toFloat()
        private val rect = RectF()

        private fun badgePaint(paint: Paint): Paint = Paint(paint).apply {
            textSize = this@RoundedBackgroundSpan.textSize
            if (bold) typeface = Typeface.create(paint.typeface, Typeface.BOLD)
        }

        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            val p = badgePaint(paint)
            val width = p.measureText(text ?: "", start, end)
            return (width + horizontalPadding * 2).toInt()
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
            val p = badgePaint(paint)
            val content = text ?: return
            val width = p.measureText(content, start, end)
            val fm = p.fontMetrics
            val textHeight = fm.descent - fm.ascent
            // Centre the badge on the line's own text (around the baseline of the outer paint).
            val outer = paint.fontMetrics
            val lineCenter = y + (outer.ascent + outer.descent) / 2f
            val badgeTop = lineCenter - textHeight / 2f - verticalPadding
            val badgeBottom = lineCenter + textHeight / 2f + verticalPadding
            rect.set(x, badgeTop, x + width + horizontalPadding * 2, badgeBottom)
            val oldColor = paint.color
            val oldStyle = paint.style
            paint.color = backgroundColor
            paint.style = Paint.Style.FILL
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
            paint.color = oldColor
            paint.style = oldStyle
            p.color = textColor
            val baseline = lineCenter - (fm.ascent + fm.descent) / 2f
            canvas.drawText(content, start, end, x + horizontalPadding, baseline, p)
        }
    }

    companion object {
        const val MAX_LINES = 3
    }
}
