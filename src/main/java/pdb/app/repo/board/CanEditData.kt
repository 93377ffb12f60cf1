package pdb.app.repo.board

import androidx.annotation.Keep

import unnamed.JsonKey

/**
 * Holds only the canEdit flag, nested under "data" in CanEditResult.
 */
@Keep
data class CanEditData(
    @JsonKey("canEdit")
    val canEdit: Boolean
)
