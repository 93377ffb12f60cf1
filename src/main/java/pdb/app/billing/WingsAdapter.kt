package pdb.app.billing

import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.billing.widgets.WingsCardView
import pdb.app.billing.PremiumItem as WingItem

/**
 * Every item uses the same card type, so viewType is never read.
 */
class WingsAdapter : BaseAdapter<WingItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<WingItem> {
        val view = WingsCardView(parent.context)
        // Each card fills the whole page
        view.layoutParams = ViewGroup.LayoutParams(-1, -1)
        return WingViewHolder(view, this)
    }

    /**
     * Holds the card as WingsCardView so binding needs no cast.
     */
    class WingViewHolder(val wingsCardView: WingsCardView, adapter: WingsAdapter) :
        BaseViewHolder<WingItem>(wingsCardView, adapter) {
        /**
         * Payloads and position are ignored, so every bind redraws the whole card.
         */
        override fun bindDataWithPayloads(data: WingItem, position: Int, payloads: List<Any>?) {
            wingsCardView.bindPremium(data)
        }
    }
}
