/*
 * Holds a user plus display flags and optional selected languages, with defaults.
 */
package unnamed

import pdb.app.network.bean.SelectedLanguages
import pdb.app.repo.user.UserItem

data class UserBottomInfoState(
    val user: UserItem,
    val showOnline: Boolean = true,
    val previewMode: Boolean = false,
    val showNearby: Boolean = false,
    val selectedLanguages: SelectedLanguages? = null,
)
