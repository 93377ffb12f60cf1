package pdb.app.repo.common

import androidx.annotation.Keep

import unnamed.JsonKey

@Keep
data class IsEnableData(
    @JsonKey("canEdit", alternate = ["canPost"])
    val isEnable: Boolean
)
