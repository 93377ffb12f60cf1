package pdb.app.chat.instant

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import floatwindow.BaseFloatView
import floatwindow.FloatWindow
import pdb.app.chat.ChatActivity
import pdb.app.chat.databinding.ViewInstantChatFloatBinding
import pdb.app.im.api.ChatInfoData
import unnamed.ChatCheckable
import unnamed.ChatHostActivity

/**
 * Float window of the running instant chat: the other user's avatar and name and the match
 * progress. A tap opens the chat; the close button hides the window until the chat changes. Hidden
 * on the screens where the invite card hides (InstantRequestView.checkChatActivity).
 */
class InstantChatFloatView(context: Context) : BaseFloatView(context), ChatCheckable {

    private val binding = ViewInstantChatFloatBinding.inflateInto(LayoutInflater.from(context), this, true)
    private var chatInfo: ChatInfoData? = null

    init {
        setOnClickListener { chatInfo?.let(::openChat) }
        binding.ivClose.setOnClickListener {
            FloatWindow.instance.removeView("instant_chat")
            InstantChatTracker.detachChatView(this)
        }
    }

    override fun checkChatActivity(activity: Activity): Boolean = activity is ChatActivity ||
        activity is InstantChatWaitingActivity || (activity is ChatHostActivity && activity.isChatShowing())

    private fun openChat(info: ChatInfoData) {
        unnamed.ImManager.openChatOrDefault(info.toChatIntentData())
    }

    /** Shows [info]'s other user, or the waiting state while no one has matched yet. */
    fun bind(info: ChatInfoData?, progress: Int) {
        chatInfo = info
        val user = info?.targetUser
        binding.typingView.isVisible = info == null
        binding.blurView.isVisible = info != null && !info.isAccept()
        binding.tvNameLabel.isVisible = user != null
        if (user != null) {
            binding.tvNameLabel.setUsername(user.name(), null)
            Glide.with(binding.ivCover.cover).load(user.image?.picURL).into(binding.ivCover.cover)
        }
        binding.tvTitle.text = if (progress > 0) "$progress%" else ""
        binding.tvBadge.isVisible = progress in 1..99
    }

    /** Clears what is shown; [isReset] also forgets the chat. */
    fun reset(isReset: Boolean) {
        if (isReset) chatInfo = null
        bind(chatInfo, 0)
    }
}
