/*
 * Binds a profile item into a ProfileCardView by building a ProfileCardState and pushing it into
 * the view's stateLiveData. The init block routes both card callbacks to the adapter's click
 * listener. Before each call it sets the view tag, so the listener can tell a reveal click
 * (R.id.byReveal) from a plain click (null). The blur flag comes from the adapter when it
 * implements BlurEnabledOwner.
 */
package pdb.app.profilebase

import android.view.View

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.profile.ProfileCardView
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.ProfileItem

import unnamed.BlurEnabledOwner
import unnamed.ColorUtils2
import unnamed.ProfileCardState
import unnamed.ResultItem
import unnamed.getColorCompat
import unnamed.i18n
import unnamed.isTypeBlurred
import unnamed.localized
import unnamed.orIfEmpty

internal class ProfileCPViewHolder(
    val view: ProfileCardView,
    private val baseAdapter: BaseAdapter<*>,
    private val needItemBg: Boolean = true,
    private val horizontalPadding: Dp = 24.dp
) : BaseViewHolder<ResultItem>(view, baseAdapter) {
    init {
        view.id = R.id.layoutItemProfile
        view.setOnClick {
            view.tag = null
            clickListener.onClick(view)
        }
        view.setOnRevealClick {
            view.tag = R.id.byReveal
            clickListener.onClick(view)
        }
    }

    override fun onItemClick(view: View, position: Int) {

    }

    override fun bindData(data: ResultItem, position: Int) {
        // The unchecked cast throws for any item that is not a ProfileItem.
        val item = data as ProfileItem
        val owner = baseAdapter as? BlurEnabledOwner
        // An adapter that is not a BlurEnabledOwner counts as blur disabled.
        val blurEnabled = owner?.getBlurEnabled() == true
        view.stateLiveData.value = ProfileCardState(
            item.coverUrl() ?: pdb.app.base.R.drawable.img_default_profile,
            (data as? ProfileItem)?.i18nName()?.localized()?.takeIf { blurEnabled } ?: item.title(),
            (data as? Profile)?.subcatI18n?.i18n()?.takeIf { blurEnabled } ?: item.desc(itemContext),
            if (item.allowVoting()) item.mbti().orIfEmpty {"XXXX" } else null,
            item.voteCount(),
            item.topAnalysis()?.content,
            item.isTypeBlurred(),
            position % 6 == 2,
            color = ColorUtils2.fromColorInt(itemContext.getColorCompat(pdb.app.base.R.color.orange_04)),
            needItemBg = needItemBg,
            rate = item.allowVoting() && item.voteCount() > 0,
            horizontalPadding = horizontalPadding,
            xwx = if (item.allowVoting()) item.xwx().orIfEmpty { "xWx" } else null
        )
    }
}
