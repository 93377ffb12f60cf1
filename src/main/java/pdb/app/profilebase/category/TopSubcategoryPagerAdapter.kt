/*
 * Turns each PagerData item into one page, built in code as a PagerView rather than inflated from
 * XML. On every bind, the holder passes the page its position and the adapter's shared
 * placeholderRequest.
 */
package pdb.app.profilebase.category

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import unnamed.PagerData

class TopSubcategoryPagerAdapter : BaseAdapter<PagerData>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PagerData> {
        val pagerView = PagerView(getContext2())
        // Both dimensions are MATCH_PARENT, so each page fills the whole parent.
        val layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        pagerView.setLayoutParams(layoutParams)
        return PagerHolder(pagerView, this)
    }


    class PagerHolder constructor(
        private val pagerView: PagerView,
        private val adapter: TopSubcategoryPagerAdapter,
    ) : BaseViewHolder<PagerData>(pagerView, adapter) {
        override fun bindData(data: PagerData, position: Int) {
            // Holders are reused for other positions, so index is reset on every bind before the
            // data is passed in.
            pagerView.index = position
            pagerView.bind(data, adapter.placeholderRequest)
        }
    }
}
