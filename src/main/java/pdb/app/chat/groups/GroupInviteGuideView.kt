/*
 * A ConstraintLayout that inflates the group invite guide layout into itself, gives itself a 20dp
 * bottom padding and exposes the binding.
 */
package pdb.app.chat.groups

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import pdb.app.chat.R
import pdb.app.chat.databinding.ViewGroupChatInvitGuideBinding
import unnamed.DpConverter

class GroupInviteGuideView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : ConstraintLayout(context, attributeSet, style) {
    val binding: ViewGroupChatInvitGuideBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.view_group_chat_invit_guide, this, true)
        val bottomPadding = DpConverter.dpToPx(20)
        setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
        // bind(this) works only after the inflate above has attached the layout's children to this
        // view.
        binding = ViewGroupChatInvitGuideBinding.bind(this)
    }
}
