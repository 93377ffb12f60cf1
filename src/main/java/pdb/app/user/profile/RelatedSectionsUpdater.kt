/*
 * Collects related-profile load states and fills three related sections: works, acting and related
 * profiles. Each state that carries a result replaces the contents of all three adapters by diff.
 * It then rewrites the works and acting headings with their item counts and shows only the
 * sections that have entries. States without a result leave the current UI unchanged.
 */
package pdb.app.user.profile

import android.text.Spannable
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.R as BaseR
import pdb.app.base.wigets.PBDTextView
import pdb.app.repo.profile.RelatedProfileData
import pdb.app.wording.R as WordingR
import unnamed.ResultState
import unnamed.getColorCompat

class RelatedSectionsUpdater(
    private val lifecycle: Lifecycle,
    private val fragment: ProfileDetailFragment
) : FlowCollector<ResultState<RelatedProfileData>> {

    override suspend fun emit(state: ResultState<RelatedProfileData>) {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return

        val result = state.result

        if (result != null) {
            val subcategoryAdapter = fragment.subcategoryAdapter

            val works = result.works
            // A null list is refreshed as empty instead of being skipped, so entries from an
            // earlier result are cleared. The same holds for acting and related profiles below.
            if (works != null) {
                subcategoryAdapter.refreshWithDiff(works)
            } else {
                subcategoryAdapter.refreshWithDiff(emptyList())
            }

            val personalityAdapter = fragment.personalityAdapter

            val acting = result.acting
            if (acting != null) {
                personalityAdapter.refreshWithDiff(acting)
            } else {
                personalityAdapter.refreshWithDiff(emptyList())
            }

            val profileAdapter = fragment.interestAdapter

            val relatedProfile = result.relatedProfiles
            if (relatedProfile != null) {
                profileAdapter.refreshWithDiff(relatedProfile)
            } else {
                profileAdapter.refreshWithDiff(emptyList())
            }

            fragment.binding.tvRelatedWorks.text = SpannedString(PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {}).apply {
                append(fragment.getString(WordingR.string.profile_related_works))
                append(" ")
                // The count is read from the adapter after refreshWithDiff was called above. Only
                // the digits are colored, from start to the builder's end. For example, a heading
                // followed by " 3" has just the "3" spanned.
                val start = length
                append(subcategoryAdapter.itemCount.toString())
                setSpan(
                    ForegroundColorSpan(fragment.getColorCompat(BaseR.color.solid_white_100_a90)),
                    start,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            })

            fragment.binding.tvRelatedActing.text = SpannedString(PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {}).apply {
                append(fragment.getString(WordingR.string.profile_related_acting))
                append(" ")
                val start = length
                append(personalityAdapter.itemCount.toString())
                setSpan(
                    ForegroundColorSpan(fragment.getColorCompat(BaseR.color.solid_white_100_a90)),
                    start,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            })

            // Visibility follows the raw lists, not the adapter counts, so a null or empty list
            // hides its section.
            fragment.binding.relatedWorksLayout.isVisible = !works.isNullOrEmpty()

            fragment.binding.relatedActingLayout.isVisible = !acting.isNullOrEmpty()

            fragment.binding.relatedInterestedLayout.isVisible = !relatedProfile.isNullOrEmpty()
        }
    }
}
