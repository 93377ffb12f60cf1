/*
 * Collects subcategory load results and draws them into the fragment's header: search hint, cover
 * images, name with optional translation, description, wiki text, save button state and the
 * hot-post flipper. Each emitted value goes to updateWithSubCategory. That method first stops the
 * refresh spinner and applies the load state, then stops early when the result is null. The flip
 * adapter receives the hot-post labels, and the translation switcher is shown only when a
 * non-empty translation exists.
 */
package pdb.app.profilebase.listdetail

import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.R
import pdb.app.compose.widgets.TranslationSwitcher
import pdb.app.repo.profile.SubCategoryData
import unnamed.ResultState
import unnamed.getColorInt
import unnamed.getTranslation
import unnamed.setTextAndVisibility
import unnamed.formatCount

class SubCategoryCollector(
    private val fragment: ProfileListDetailFragment,
    private val switcher: TranslationSwitcher,
    private val flipAdapter: ProfileListDetailFragment.FlipAdapter,
) : FlowCollector<ResultState<SubCategoryData>> {
    override suspend fun emit(value: ResultState<SubCategoryData>) {
        updateWithSubCategory(value)
    }

    /**
     * This function is invoked when collect subCategory
     */
    suspend fun updateWithSubCategory(resultState: ResultState<SubCategoryData>) {
        fragment.binding.root.setRefreshing(false)
        fragment.binding.stateView.setState(resultState.state)
        // A null result leaves only the spinner and state view updated.
        val result = resultState.result ?: return
        result as SubCategoryData
        // The user's mbti fills the hint and falls back to "INFP" when the user info or its mbti
        // is null.
        fragment.binding.searchInput.setHint(
            fragment.getString(
                pdb.app.wording.R.string.search_local_find_all_x_in_y,
                (fragment.userContext.ensureUserInfo().value?.mbti() ?: "INFP"),
                result.name()
            )
        )

        // Filter layout is only shown for property ID "2"
        fragment.binding.layoutFilter.isVisible = result.propertyID() == "2"

        // The same cover URL is loaded here into the header image and again below into the peek
        // image.
        fragment.imageLoader
            .load(result.coverUrl())
            .into(fragment.binding.ivCover)

        // Get translation from SubcategoryI18n
        val subcategoryI18n = result.subcategory.i18n
        val translation = subcategoryI18n?.getTranslation()
        // The translation is used only when translationOn is set; for example, with a translation
        // present and translationOn false, the plain subcategory name is shown.
        val translatedName = translation?.takeIf { result.translationOn }
        val displayName = translatedName ?: result.subcategory.name

        // The switcher depends only on a translation existing, not on translationOn, so it stays
        // visible while the translation is turned off.
        switcher.isVisible = !translation.isNullOrEmpty()

        fragment.binding.tvName.setText(displayName)
        fragment.binding.tvDesc.setTextAndVisibility(result.altname())
        fragment.binding.tvWiki.setTextAndVisibility(result.wiki())
        // The fragment is told about the result after the header texts are set and before the
        // peek, save and hot-post views are updated.
        fragment.onSubCategoryLoaded(result)

        fragment.imageLoader
            .load(result.coverUrl())
            .into(fragment.binding.layoutPeek.findViewById<ImageView>(R.id.ivPeekCover))

        fragment.binding.layoutPeek.findViewById<TextView>(R.id.tvPeekName)
            .apply {
                // The peek name reuses the same display name as the header, so both follow the
                // translation setting.
                text = displayName
                setTextColor(fragment.getColorInt(R.color.gray_01))
            }

        // With no save button, the saved state is not shown; otherwise saved means an orange tint
        // with ic_saved, and unsaved means a gray tint with ic_save.
        fragment.saveButton?.apply {
            if (result.beenSavedByMe()) {
                imageTintList =
                    ColorStateList.valueOf(fragment.getColorInt(R.color.orange_04))
                setImageResource(R.drawable.ic_saved)
            } else {
                imageTintList =
                    ColorStateList.valueOf(fragment.getColorInt(R.color.gray_01))
                setImageResource(R.drawable.ic_save)
            }
        }

        // Check if hot posts are available to display
        if (result.showHotPost()) {
            // These four views are always switched together, shown here and hidden in the else
            // branch.
            fragment.binding.layoutPostCount.isVisible = true
            fragment.binding.hotPostFlipper.isVisible = true
            fragment.binding.hotPostArrow.isVisible = true
            fragment.binding.postClickArea.isVisible = true

            val postTextColor = fragment.getColorInt(R.color.pbdgreen_04)
            // Each post content becomes a green label. Only a null list falls back to the single
            // placeholder label; an empty list leaves the flipper empty.
            flipAdapter.replaceAll(
                result.postContents()?.map {
                    ProfileListDetailFragment.LabelItem(
                        it,
                        postTextColor
                    )
                } ?: listOf(
                    ProfileListDetailFragment.LabelItem(
                        fragment.getString(pdb.app.wording.R.string.subcategory_no_post_placeholder),
                        fragment.getColorInt(R.color.pbdgreen_04)
                    )
                )
            )
            // Zero or null member counts pass null to setTextAndVisibility; a positive count is
            // formatted first.
            fragment.binding.tvPostCount
                .setTextAndVisibility(result.board()?.memberCount()?.takeIf { it > 0 }
                    ?.formatCount())
        } else {
            fragment.binding.layoutPostCount.isVisible = false
            fragment.binding.hotPostFlipper.isVisible = false
            fragment.binding.hotPostArrow.isVisible = false
            fragment.binding.postClickArea.isVisible = false
        }
    }

}
