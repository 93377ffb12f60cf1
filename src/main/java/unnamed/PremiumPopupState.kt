package unnamed

import pdb.app.repo.user.PremiumPopupData

/**
 * Holds the state of the premium popup.
 */
data class PremiumPopupState(
    val premiumPopupData: PremiumPopupData? = null,
    val loadState: LoadState = LoadState.NONE,
    val showGetBadge: Boolean = false,
)
