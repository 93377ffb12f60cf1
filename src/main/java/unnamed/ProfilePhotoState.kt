package unnamed

import android.net.Uri

/**
 * The avatar page: the picked photo, if any.
 */
data class ProfilePhotoState(val photo: Uri? = null) : UiState
