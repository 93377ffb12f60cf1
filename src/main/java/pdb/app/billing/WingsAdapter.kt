/*
 * Adapter that shows each PremiumItem as a full-size WingsCardView, with each holder binding its
 * item by passing it to the card's bindPremium.
 */
package pdb.app.billing

import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.billing.widgets.WingsCardView

class WingsAdapter : BaseAdapter<PremiumItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PremiumItem> {
        val view = WingsCardView(parent.context)
        // Each card fills the whole page
        view.layoutParams = ViewGroup.LayoutParams(-1, -1)
        return WingViewHolder(view, this)
    }

    class WingViewHolder(val wingsCardView: WingsCardView, adapter: WingsAdapter) :
        BaseViewHolder<PremiumItem>(wingsCardView, adapter) {
        /**
         * Position and payloads are ignored, so every bind redraws the card from the whole item.
         */
        override fun bindDataWithPayloads(data: PremiumItem, position: Int, payloads: List<Any>?) {
            wingsCardView.bindPremium(data)
        }
    }
}
