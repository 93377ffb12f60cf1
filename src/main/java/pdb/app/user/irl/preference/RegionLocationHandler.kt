package pdb.app.user.irl.preference

import kotlinx.coroutines.flow.update
import pdb.app.repo.user.UserRegion

/**
 * Updates the location filter and the page state whenever the user's region changes.
 */
class RegionLocationHandler(
    private val model: IRLFeedPreferenceViewModel
) : suspend (UserRegion?) -> Unit {

    override suspend fun invoke(
        region: UserRegion?
    ) {
        // Both states take the same boolean, so the filter and the page agree.
        model.applyUiStateUpdate(RegionLocationUpdate(region))
        // A null region gives useLocation false and an empty hometown.
        model.mutablePageState.update {
            it.copy(
                useLocation = region?.useLocation == true,
                hometown = region?.getEmojiAddress().orEmpty(),
            )
        }
    }
}
