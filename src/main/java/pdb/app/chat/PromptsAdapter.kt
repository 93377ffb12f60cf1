/*
 * Shows a list of prompt strings as rounded, outlined pill rows in a RecyclerView. The adapter
 * builds each row in code as a PBDTextView. The holder styles it once in init, and binding only
 * swaps the text, so recycled rows keep their look and click wiring.
 */
package pdb.app.chat

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import unnamed.ColorUtils
import unnamed.dpToPx
import unnamed.getColorCompat

class PromptsAdapter: BaseAdapter<String>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<String> {
        return ViewHolder(PBDTextView(parent.context), this)
    }

    class ViewHolder(val textView: PBDTextView, adapter: PromptsAdapter): BaseViewHolder<String>(textView, adapter){

        /**
         * All styling runs once per holder rather than per bind, since none of it depends on the
         * bound string.
         */
        init {
            textView.textSize = 14f
            textView.setPadding(16.dpToPx, 9.5.dpToPx, 16.dpToPx, 9.5.dpToPx)
            textView.gravity = Gravity.CENTER
            textView.setTextColor(textView.context.getColorCompat(R.color.gray_02))
            // The background has a bg_02 fill, a 1dp outline of gray_01 at 10% alpha, and 20dp
            // corners, which give one-line rows their pill shape.
            val bg = MaterialShapeDrawable()
            bg.fillColor = ColorStateList.valueOf(textView.context.getColorCompat(R.color.bg_02))
            bg.strokeWidth = 1.dpToPx(textView.context).toFloat()
            bg.strokeColor = ColorStateList.valueOf(
                ColorUtils.withAlpha(
                textView.context.getColorCompat(R.color.gray_01), 0.1f
            )
            )
            bg.setCornerSize(20.dpToPx(textView.context).toFloat())
            textView.background = bg

            val params = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.topMargin = 8.dpToPx
            params.marginStart = 16.dpToPx
            // The end margin copies the start margin, so both sides stay 16dp, and changing the
            // start value alone changes both.
            params.marginEnd = params.marginStart
            textView.layoutParams = params

            bindClick(textView)
        }
        override fun bindDataWithPayloads(data: String, position: Int, payloads: List<Any>?) {
            // The base holder's bind runs first, then the row text is replaced with the prompt
            // string.
            super.bindDataWithPayloads(data, position, payloads)
            textView.text = data
        }
    }
}
