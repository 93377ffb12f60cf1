/*
 * Wraps a ProfileItem as a recommended profile whose viewHolderType defaults to 6. Each method
 * here forwards to the wrapped item, except title, which uses the localized i18nName and falls
 * back to the plain title when the name or its localized text is null.
 */
package unnamed

import android.content.Context
import pdb.app.repo.analysis.Analysis
import pdb.app.repo.profile.ProfileItem

data class TopRecommendProfile(
    val profileItem: ProfileItem,
    override val viewHolderType: Int = 6,
) : RecommendedProfile, ProfileItem {

    override fun allowVoting(): Boolean = profileItem.allowVoting()

    override fun catIconUrl(): String? = profileItem.catIconUrl()

    override fun coverUrl(): String? = profileItem.coverUrl()

    override fun desc(context: Context): String? = profileItem.desc(context)

    override fun id(): String = profileItem.id()

    override fun isPersonalityTypeBlurred(): Boolean? = profileItem.isPersonalityTypeBlurred()

    /**
     * Writes through to the wrapped item, so the blur flag also changes for anything else holding
     * that same item.
     */
    override fun setPersonalityTypeBlurred(blurred: Boolean?) {
        profileItem.setPersonalityTypeBlurred(blurred)
    }

    override fun mbti(): String? = profileItem.mbti()

    // Prefers the localized name over the plain title.
    override fun title(): String = profileItem.i18nName()?.localized() ?: profileItem.title()

    override fun topAnalysis(): Analysis? = profileItem.topAnalysis()

    override fun voteCount(): Int = profileItem.voteCount()

    override fun xwx(): String? = profileItem.xwx()
}
