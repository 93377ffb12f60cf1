/*
 * Binds a LoadMoreModel to a LoadHeaderView in the chat list. The init block makes the view span
 * the full list width with 24dp padding on every side. Visibility depends only on the model's load
 * state: NO_MORE hides the view, and every other state, LOADING included, shows it.
 */
package pdb.app.chat.message.holder

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.ui.BaseViewHolder
import pdb.app.chat.message.ChatMassageAdapter
import unnamed.LoadState
import unnamed.MessageComponents
import unnamed.dpToPx

/**
 * 加载更多（分页头部刷新）消息视图。
 *
 * 展示加载动画：有更多时显示，无更多时隐藏，加载中显示。
 *
 * @property loadHeaderView [LoadHeaderView] 加载容器
 * @param adapter 所属的 [ChatMassageAdapter]
 */
internal class LoadHeaderViewHolder(val loadHeaderView: LoadHeaderView, adapter: ChatMassageAdapter): BaseViewHolder<MessageComponents>(loadHeaderView, adapter) {
    init {
        loadHeaderView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        val padding = 24.dpToPx()
        loadHeaderView.setPadding(padding, padding, padding, padding)
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        // The cast throws ClassCastException if this holder is handed any MessageComponents type
        // other than LoadMoreModel.
        val loadMoreModel = (data as MessageComponents.LoadMoreModel)
        when(loadMoreModel.loadState) {
            // isVisible = false sets GONE, so once there are no more messages the header takes no
            // height, padding included.
            LoadState.NO_MORE -> loadHeaderView.isVisible = false
            LoadState.LOADING -> loadHeaderView.isVisible = true
            else -> loadHeaderView.isVisible = true
        }
    }
}
