/*
 * Shows a new avatar URL on the home trending search screen. It loads the URL into the avatar view
 * with the default avatar as placeholder, then records the same URL in the profile select state.
 */
package pdb.app.search.home

import androidx.lifecycle.MutableLiveData
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.GlideHolder
import unnamed.ProfileSelectState

class AvatarUpdater(
    private val fragment: HomeTrendingSearchFragment,
) : suspend (String?) -> Unit {

    override suspend fun invoke(avatarUrl: String?) {
        GlideHolder.with(fragment)
            .load(avatarUrl)
            .placeholder(R.drawable.ic_default_avatar)
            .into(fragment.binding.avatarView)
        val stateLiveData: MutableLiveData<ProfileSelectState> =
            fragment.binding.selectStateHolder.stateLiveData
        // Keeps any existing state and replaces only third. With no state yet, it builds one whose
        // text is the calculate_chemistry string. A null URL is stored as null.
        stateLiveData.value = stateLiveData.value?.copy(third = avatarUrl)
            ?: ProfileSelectState(
                text = fragment.getString(WordingR.string.calculate_chemistry),
                third = avatarUrl,
            )
    }

}
