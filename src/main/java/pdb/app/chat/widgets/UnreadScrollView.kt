package pdb.app.chat.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The "jump to the newest messages" chip shown while the chat list is scrolled away from its
 * end; a tap runs [onScrollToBottom].
 */
class UnreadScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    var onScrollToBottom: (() -> Unit)? = null

    init {
        val density = resources.displayMetrics.density
        gravity = Gravity.CENTER
        text = "↓"
        textSize = 16f
        setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
        background = GradientDrawable().apply {
            cornerRadius = 16 * density
            setColor(0xCC333333.toInt())
        }
        setTextColor(0xFFFFFFFF.toInt())
        visibility = GONE
        setOnClickListener { onScrollToBottom?.invoke() }
    }
}
