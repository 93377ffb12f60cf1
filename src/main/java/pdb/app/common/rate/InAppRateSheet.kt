/*
 * Shows a bottom sheet that asks for a one-to-five star rating and decides when it may appear
 * again. The companion's showIfNeeded gates display on the user not being pro, no rated flag and
 * at least a week since the last showing, then passes the scene name as the "tag" argument. Once
 * on screen, the sheet logs a view and stores the current time, which restarts that weekly
 * cooldown. Four or five stars open the store listing, while lower ratings lead to a feedback
 * dialog.
 */
package pdb.app.common.rate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import pdb.app.base.R
import pdb.app.base.toast.SoundVibratorHelper
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.PrefKeys
import pdb.app.common.UserContext
import pdb.app.common.databinding.SheetInAppRateBinding
import unnamed.Analytics
import unnamed.AppAlertDialog
import unnamed.AppContextHolder
import unnamed.AppPrefs
import unnamed.BusEvent
import unnamed.HelpUtils
import unnamed.OpenStoreLink
import unnamed.clipToRoundedOutlineDp
import kotlin.math.max
import pdb.app.common.R as CommonR
import pdb.app.wording.R as WordingR

class InAppRateSheet : BaseBottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView and read with !! in onViewCreated, so it must not be accessed
     * before the view is inflated.
     */
    private var binding: SheetInAppRateBinding? = null

    private var rateStarCount: Int = 0

    /**
     * Filled in star order, so list index i holds star i+1, which the fill loop in setStarRating
     * depends on.
     */
    private val starViews = ArrayList<ImageView>()

    /**
     * Reads the "tag" argument set by showIfNeeded; requireArguments throws if the sheet was
     * created without arguments.
     */
    private val fromScene by lazy {
        requireArguments().getString("tag")
    }

    data class ShowInAppRateEvent(
            val fromScene: String,
    ) : BusEvent

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.of(AppContextHolder).logEvent("inAppRateView", Bundle().apply {
            putString("from_scene", fromScene)
        })
        // Writes the plain key, which shouldShowRateSheet compares against the scoped key to
        // enforce the one-week gap.
        AppPrefs.putLong(
                "rateSheetShownTimestamp",
                System.currentTimeMillis()
        )
        val sb = binding!!
        sb.ivRateBanner.clipToRoundedOutlineDp(7)
        starViews.add(sb.ivRateStar1)
        starViews.add(sb.ivRateStar2)
        starViews.add(sb.ivRateStar3)
        starViews.add(sb.ivRateStar4)
        starViews.add(sb.ivRateStar5)
        starViews.forEach { v ->
            v.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // A null view or any other id leaves the rating unchanged.
        when (v?.id) {
            CommonR.id.ivRateStar1 -> {
                setStarRating(1)
            }
            CommonR.id.ivRateStar2 -> {
                setStarRating(2)
            }
            CommonR.id.ivRateStar3 -> {
                setStarRating(3)
            }
            CommonR.id.ivRateStar4 -> {
                setStarRating(4)
            }
            CommonR.id.ivRateStar5 -> {
                setStarRating(5)
            }
        }
    }

    private fun setStarRating(count: Int) {
        rateStarCount = count
        SoundVibratorHelper.vibrateTick()
        // For count 3, indices 0 to 2 get the filled star and indices 3 and 4 the outline.
        starViews.forEachIndexed { index, v ->
            v.setImageResource(
                    if (index < count) {
                        R.drawable.ic_star_gp_filled
                    } else {
                        R.drawable.ic_star_gp
                    }
            )
        }
        Analytics.of(AppContextHolder).logEvent("inAppRateStar", Bundle().apply {
            putString("from_scene", fromScene)
            putInt("star_count", count)
        })
        // A high rating counts as rated at once, so the sheet is not offered again.
        if (count >= 4) {
            markRated()
            OpenStoreLink.open(requireContext())
            dismissAllowingStateLoss()
        } else {
            // Built as non-cancelable, so the user has to pick one of the two actions, and each of
            // them closes the sheet.
            AppAlertDialog(
                    context = requireContext(),
                    title = getString(WordingR.string.common_thank_you_mark),
                    content = getString(WordingR.string.in_app_rate_feekback_alert_desc),
                    cancelable = false,
                    clickListener = { v ->
                        when (v.id) {
                            // Deferring does not mark the user as rated, so the sheet can return
                            // once the cooldown passes.
                            R.id.common_cancel -> {
                                Analytics.of(AppContextHolder).logEvent("inAppRateDefer", Bundle().apply {
                                    putString("from_scene", fromScene)
                                    putInt("star_count", count)
                                })
                            }
                            R.id.common_ok -> {
                                markRated()
                                Analytics.of(AppContextHolder).logEvent("inAppRateFeedback", Bundle().apply {
                                    putString("from_scene", fromScene)
                                    putInt("star_count", count)
                                })
                                // If the fragment has lost its context, this returns from the
                                // lambda before dismissAllowingStateLoss runs.
                                HelpUtils.openFeedback(context ?: return@AppAlertDialog, UserContext.currentUserId())
                            }
                        }
                        dismissAllowingStateLoss()
                    }
            )
                    .addActions(listOf(
                            AppAlertDialog.AlertAction(
                                    id = R.id.common_cancel,
                                    text = getString(WordingR.string.common_not_now),
                            ),
                            AppAlertDialog.AlertAction(
                                    id = R.id.common_ok,
                                    text = getString(WordingR.string.setting_feedback),
                            ),
                    ))
                    .show()
        }
    }

    private fun markRated() {
        // Only the plain key is written, while shouldShowRateSheet also accepts the scoped key.
        AppPrefs.putBoolean("inAppRated", true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = SheetInAppRateBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    companion object {

        /**
         * Computes 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, one week.
         */
        private const val RATE_WEEK_MILL_SEC: Long = 1000 * 60 * 60 * 24 * 7L

        fun shouldShowRateSheet(): Boolean {
            // A failure while reading the user counts as not pro, so the check goes on.
            if (runCatching { UserContext.current().isPro() }.getOrNull() == true) {
                return false
            }
            // Both the scoped and the plain preference keys are checked
            if (!AppPrefs.getBoolean(PrefKeys.scoped("inAppRated")) &&
                    !AppPrefs.getBoolean("inAppRated")
            ) {
                // Uses the newer of the two stored timestamps, so a showing recorded under either
                // key restarts the cooldown.
                val lastShown = max(
                        AppPrefs.getLong(PrefKeys.scoped("rateSheetShownTimestamp")),
                        AppPrefs.getLong("rateSheetShownTimestamp")
                )
                // For example, a sheet last shown three days ago gives 259,200,000 ms, which is
                // below the limit, so this returns false.
                return System.currentTimeMillis() - lastShown >= RATE_WEEK_MILL_SEC
            }
            return false
        }

        fun showIfNeeded(fm: FragmentManager, fromScene: String): Boolean {
            if (!shouldShowRateSheet()) return false
            // Showing after the manager has saved its state would make the fragment commit fail,
            // so the sheet is skipped instead.
            if (fm.isStateSaved) return false
            InAppRateSheet().apply {
                arguments = bundleOf(
                        "tag" to fromScene
                )
            }.show(
                    fm,
                    InAppRateSheet::class.java.simpleName
            )
            // Tells the caller the sheet was requested, even though it appears asynchronously.
            return true
        }
    }
}
