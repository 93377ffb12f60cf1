/*
 * Renders a shared-music card inside a MessageItemContainer with an 18dp rounded clip, showing the
 * album cover, title and artist read from the message's extras. Colors switch on whether the
 * message is the user's own. The play button toggles playback of the previewURL extra through the
 * shared PlayerManager instance: a playing URL is paused, a paused one is resumed, and any other
 * URL is started with play.
 */
package pdb.app.chat.message.holder

import android.net.Uri
import android.view.View
import pdb.app.base.R
import pdb.app.base.wigets.PlayStateView
import pdb.app.chat.R as ChatR
import pdb.app.chat.databinding.ItemChatMusicMessageBinding
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.MessageItemContainer
import unnamed.MessageComponents
import unnamed.PlayerManager
import unnamed.clipToRoundedOutlineDp
import unnamed.getColorCompat
import unnamed.getExtra
import unnamed.setTextAndVisibility

/**
 * 音乐分享消息视图。
 *
 * 展示音乐卡片（封面图 + 歌名 + 艺术家 + 播放按钮）。
 * 点击播放按钮时使用 [PlayerManager] 播放预览音频 URL。
 *
 * @property binding 对应的 ViewBinding
 * @property chatAdapter 所属的 [ChatMassageAdapter]
 */
internal class MusicMessageViewHolder(
    val binding: ItemChatMusicMessageBinding,
    private val chatAdapter: ChatMassageAdapter
) : BaseMessageViewHolder(binding.root.context.let { MessageItemContainer(it).also { binding.root.clipToRoundedOutlineDp(18) }.apply { setContent(binding.root) } }, chatAdapter) {

    override fun onItemClick(view: View, position: Int) {
        super.onItemClick(view, position)
        // Only the play button acts here; other clicks get just the base holder's handling from
        // the super call.
        if (view.id == ChatR.id.playState) {
            val item = chatAdapter.getItem(position) as MessageComponents.MessageData
            val previewURL = item.message.getExtra("previewURL")
            // With no previewURL extra, pressing the button does nothing.
            if (previewURL != null) {
                (view as? PlayStateView)?.setSource(previewURL)
                if (PlayerManager.getInstance().isPlaying(previewURL)) {
                    PlayerManager.getInstance().pause(previewURL)
                } else if (PlayerManager.getInstance().isPaused(previewURL)) {
                    PlayerManager.getInstance().resume(previewURL)
                } else {
                    // Neither playing nor paused, so playback starts through play, which takes a
                    // parsed Uri, while pause and resume take the URL string.
                    PlayerManager.getInstance().play(Uri.parse(previewURL))
                }
            }
        }
    }

    init {
        binding.playState.bindClick()
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        data as MessageComponents.MessageData
        val tintColor: Int

        // Own messages get the bg_02 background, a pbdgreen_04 button and gray_02 text. Other
        // messages get the bubble background with a white button and white text.
        if (data.isMine) {
            binding.root.setBackgroundResource(R.color.bg_02)
            binding.playState.setColor(itemContext.getColorCompat(R.color.pbdgreen_04))
            tintColor = itemContext.getColorCompat(R.color.gray_02)
        } else {
            binding.root.setBackgroundResource(R.color.bubble)
            binding.playState.setColor(itemContext.getColorCompat(R.color.white))
            tintColor = itemContext.getColorCompat(R.color.white)
        }

        binding.tvTitle.setTextColor(tintColor)
        binding.tvSubtitle.setTextColor(tintColor)


        // bg_03 is shown in the cover slot while the albumCover image loads.
        chatAdapter.placeholderRequest.load(data.message.getExtra("albumCover")).placeholder(R.color.bg_03).into(binding.ivCover)
        binding.tvTitle.text = data.message.getExtra("title")
        // The artist line goes through setTextAndVisibility, while the title text above is always
        // assigned directly.
        binding.tvSubtitle.setTextAndVisibility(data.message.getExtra("artistName"))
    }
}
