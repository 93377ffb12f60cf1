/*
 * Adapter for mixed result lists. getItemViewType sorts each item into one of three view types:
 * AdItem, SectionItem, or anything else. onCreateViewHolder then builds a native banner ad holder,
 * a styled section header, or a profile card holder for that type. The adapter also owns a blur
 * flag, read by holders through BlurEnabledOwner, which starts from isLocalI18nEnabled.
 */
package pdb.app.profilebase

import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import pdb.app.ads.NativeBannerADHolder
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.profilebase.profile.ProfileCardView

import unnamed.AdItem
import unnamed.BlurEnabledOwner
import unnamed.ResultItem
import unnamed.SectionItem
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.isLocalI18nEnabled

class ProfileAdapter(
    private val horizontalPadding: Dp = 24.dp
) : BaseAdapter<ResultItem>() , BlurEnabledOwner {

    /**
     * The view type ids sit at the top of the Int range so they never collide: card is
     * MAX_VALUE-2, section is MAX_VALUE-3, and the ad type uses the literal MAX_VALUE-1.
     */
    private val TYPE_CARD = Int.MAX_VALUE - 2
    private val TYPE_SECTION = TYPE_CARD - 1

    private var blurEnabled: Boolean = isLocalI18nEnabled()

    override fun getBlurEnabled(): Boolean {
        return blurEnabled
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            item is AdItem -> Int.MAX_VALUE - 1
            item is SectionItem -> TYPE_SECTION
            else -> TYPE_CARD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ResultItem> {
        return if (viewType == Int.MAX_VALUE - 1) {
            NativeBannerADHolder(FrameLayout(getContext2()), this, -2, 1, 1)
        } else if (viewType == TYPE_SECTION) {
            PBDTextView(getContext2()).apply {
                textSize = 16F
                setFontWeight(500)
                setTextColor(context.getColorCompat(pdb.app.base.R.color.gray_02))
                setPadding(dpToPx(12), dpToPx(20), 0, dpToPx(8))
            }.let { ProfileSectionHolder(it, this) }
        } else {
            ProfileCPViewHolder(ProfileCardView(getContext2()), this, horizontalPadding = horizontalPadding)
        }
    }

    /**
     * Rebinds every row, and only when the value actually changes, because card holders read this
     * flag in bindData.
     */
    fun setBlurEnabled(value: Boolean) {
        if (blurEnabled != value) {
            this.blurEnabled = value
            notifyDataSetChanged()
        }
    }
}
