package pdb.app.base.wigets

import android.content.Context
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.View
import androidx.core.view.isVisible
import unnamed.EllipsisCache

/**
 * Post and comment text that is cut after a few lines, with a "read more" view shown while it is
 * cut; [expand] shows it whole.
 */
class ReadMoreTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = android.R.attr.textViewStyle,
) : PBDTextView(context, attributeSet, style) {

    private var readMoreView: View? = null
    private var expanded = false
    private var fullText: CharSequence? = null
    private var currentId: String? = null

    fun setReadMoreView(view: View?) {
        readMoreView = view
        post(PostLayoutRunnable(this, this))
    }

    fun setTextMovement(method: MovementMethod?) {
        movementMethod = method
    }

    /** Keeps a double tap on rich text from selecting it. */
    fun preventRichDoubleTap() {
        setTextIsSelectable(false)
        isLongClickable = false
    }

    /**
     * Shows [text] for the item [id]; once laid out, text over [strategy]'s lines is cut to its
     * line limit (kept in [cache] under the id) and the read-more view shows.
     */
    fun setReadMoreText(id: String, cache: EllipsisCache, text: CharSequence, strategy: EllipsisCache.EllipsizeStrategy) {
        currentId = id
        expanded = false
        fullText = text
        this.text = text
        post {
            val layout = layout ?: return@post
            val cut = cache.getEllipsizedText(id, layout, strategy)
            if (cut != null && !expanded) {
                this.text = cut
            }
            readMoreView?.isVisible = cut != null && !expanded
        }
    }

    /** Shows the whole text and hides the read-more view. */
    fun expand() {
        expanded = true
        maxLines = Int.MAX_VALUE
        fullText?.let { text = it }
        refreshReadMore()
    }

    /** Marks the text as cut again; the next setReadMoreText cuts it and shows the read-more view. */
    fun collapse() {
        expanded = false
        refreshReadMore()
    }

    /** [setReadMoreText] that keeps the state [expand] or [collapse] set for this item. */
    fun setContent(id: String, cache: EllipsisCache, text: CharSequence, strategy: EllipsisCache.EllipsizeStrategy) {
        val keepExpanded = expanded && id == currentId
        setReadMoreText(id, cache, text, strategy)
        if (keepExpanded) expand()
    }

    /** Shows the read-more view while the text runs over the lines it may show. */
    fun refreshReadMore() {
        val layout = layout ?: return
        readMoreView?.isVisible = !expanded && layout.lineCount > 0 &&
            layout.getEllipsisCount(layout.lineCount - 1) > 0
    }

    class PostLayoutRunnable(private val view: View, private val readMoreTextView: ReadMoreTextView) : Runnable {
        override fun run() {
            readMoreTextView.refreshReadMore()
        }
    }
}
