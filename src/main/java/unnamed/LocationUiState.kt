package unnamed

import pdb.app.repo.user.UserRegion

/**
 * The location row of the IRL preferences: the user's region as the server knows it, whether it
 * is missing ([locationError]), and the state of the last enable/disable request.
 */
data class LocationUiState(
    val location: UserRegion? = null,
    val locationError: Boolean = false,
    val status: LoadState = LoadState.NONE,
)
