/*
 * Shows the first warning of each emitted list on the chat screen. A profile-completion prompt
 * goes into a two-line banner that is created once at the top of the chat list. The birth-year and
 * age warnings go into the fragment's separate birth-year warning view, and the banner is hidden
 * while they show. At most one of the two surfaces is visible after each emission: an empty list
 * or any other warning type hides both. Emissions that arrive after the lifecycle is destroyed are
 * dropped.
 */
package pdb.app.chat

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.wigets.banner.TwoLineActionBanner
import pdb.app.wording.R
import unnamed.AgeWarning
import unnamed.ChatWarning
import unnamed.CompleteProfilePrompt
import unnamed.ConfirmBirthYearPrompt
import unnamed.UnconfirmedBirthYearWarning

class BirthYearWarningCollector(
    private val lifecycle: Lifecycle,
    private val fragment: ChatFragment
) : FlowCollector<List<ChatWarning>> {
    override suspend fun emit(value: List<ChatWarning>) {
        // Stops here once destroyed, so no views or resources are touched after teardown.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // Later entries are ignored. An empty list gives null and falls through to the else
        // branch.
        val first = value.firstOrNull()
        when(first){
            is CompleteProfilePrompt->{
                // The banner is built only once and stored on the fragment. Index 0 places it
                // above the container's other children.
                if (fragment.topBanner == null) {
                    val banner = TwoLineActionBanner(fragment.requireContext())
                    fragment.binding.chatListContainer.addView(banner, 0, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    fragment.topBanner = banner
                }
                fragment.topBanner?.visibility = View.VISIBLE

                fragment.topBanner?.setContent(
                    pdb.app.base.R.drawable.ic_complete_profile_heart,
                    fragment.getString(R.string.chat_banner_complete_your_profile),
                    fragment.getString(R.string.chat_banner_complete_your_profile_desc),
                    fragment.getString(R.string.chat_banner_go_edit),
                    OpenProfileSettingAction
                )
                // Hides the birth-year view, which may not exist yet, so only the banner shows.
                fragment.birthYearWarningBinding?.root?.visibility = View.GONE
            }
            is ConfirmBirthYearPrompt->{
                fragment.topBanner?.visibility = View.GONE
                // Only the title and action text are set for each warning type.
                with(fragment.getOrCreateBirthYearWarning()) {
                    tvTitle.setText(R.string.chat_list_confirm_birth_year_title)
                    tvAction.setText(R.string.chat_list_confirm_birth_year_action)
                }
            }

            is UnconfirmedBirthYearWarning -> {
                fragment.topBanner?.visibility = View.GONE
                with(fragment.getOrCreateBirthYearWarning()) {
                    tvTitle.text = fragment.getString(
                        R.string.chat_list_target_not_confrim_birth_waring_title, first.username
                    )
                    tvAction.text = fragment.getString(R.string.chat_report_x_user, first.username)
                }
            }

            is AgeWarning -> {
                fragment.topBanner?.visibility = View.GONE
                with(fragment.getOrCreateBirthYearWarning()) {
                    tvTitle.text = fragment.getString(
                        R.string.chat_list_target_birth_diff_waring_title,
                        first.username,
                        first.gap
                    )
                    tvAction.text = fragment.getString(R.string.chat_report_x_user, first.username)
                }
            }

            else -> {
                fragment.topBanner?.visibility = View.GONE
                fragment.birthYearWarningBinding?.root?.visibility = View.GONE
            }
        }
    }
}
