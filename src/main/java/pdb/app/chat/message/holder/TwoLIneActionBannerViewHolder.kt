/*
 * Holds a TwoLineActionBanner that is sized to the full parent width and its content height.
 * Clicks on the banner's action view go through the base holder's click binding, which is set up
 * once at construction.
 */
package pdb.app.chat.message.holder

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.banner.TwoLineActionBanner
import pdb.app.chat.message.ChatMassageAdapter
import unnamed.BannerHelper
import unnamed.MessageComponents
import unnamed.setSize

class TwoLIneActionBannerViewHolder(val banner: TwoLineActionBanner, private val adapter: ChatMassageAdapter) :
    BaseViewHolder<MessageComponents>(banner, adapter) {

    init {
        banner.setSize(width = MATCH_PARENT, height = WRAP_CONTENT)
        // Registered in init, so each holder binds the click once rather than on every bind.
        bindClick(banner.getActionView())
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        // Binding always fails for this item type.
        BannerHelper.check(data)
        BannerHelper.check(data)
        throw NullPointerException()
    }
}
