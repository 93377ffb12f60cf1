/*
 * Maps each chat message view type to a newly built view, sized for a RecyclerView row.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import pdb.app.base.wigets.PBDTextView
import pdb.app.chat.message.holder.ChatAwardMessageHolderView
import pdb.app.chat.message.holder.TextLiner

/** Creates the plain view of each chat message view type. */
class ViewFactory(private val context: Context) {
    /**
     * As a when expression with no else branch, this must cover every MessageViewType; TEXT and
     * DATE_TEXT share one text view.
     */
    fun create(type: MessageViewType): View = when (type) {
        MessageViewType.TEXT, MessageViewType.DATE_TEXT -> PBDTextView(context)
        MessageViewType.TEXT_I18N -> TextLiner(context)
        MessageViewType.IMAGE -> ShapeableImageView(context)
        MessageViewType.AWARD -> ChatAwardMessageHolderView(context)
    }.apply {
        // Full width and content height, given as RecyclerView layout params so the list accepts
        // the view.
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
