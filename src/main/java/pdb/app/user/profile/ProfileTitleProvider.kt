/*
 * Builds the profile tab title. For subcategory "4065" it is a heart emoji, the profile name and
 * the localized friend word; otherwise it is the localized personality tab string.
 */
package pdb.app.user.profile

import pdb.app.repo.profile.Profile
import pdb.app.wording.R

class ProfileTitleProvider(
    private val profileDetailData: Profile,
    private val fragment: ProfileDetailFragment
) : () -> String {

    override fun invoke(): String {
        if (profileDetailData.subcatID == "4065") {
            return "💖 " + profileDetailData.name + " & " + fragment.getString(R.string.common_friend)
        }
        return fragment.getString(R.string.profile_personality_tab)
    }
}
