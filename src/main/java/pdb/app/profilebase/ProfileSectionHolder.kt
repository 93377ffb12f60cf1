/*
 * View holder for section headings: it casts every bound ResultItem to SectionItem and shows its
 * content, so any other item type throws here.
 */
package pdb.app.profilebase

import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import unnamed.ResultItem
import unnamed.SectionItem

class ProfileSectionHolder(private val textView: PBDTextView, private val parentAdapter: ProfileAdapter) :
    BaseViewHolder<ResultItem>(textView, parentAdapter) {

    override fun bindDataWithPayloads(data: ResultItem, position: Int, payloads: List<Any>?) {
        textView.setText((data as SectionItem).content)
    }
}
