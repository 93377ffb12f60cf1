package pdb.app.repo.board

import androidx.annotation.Keep

import pdb.app.network.bean.Error

import unnamed.JsonKey

/**
 * Both data and error are non-null, so each must be present.
 */
@Keep
data class CanReplyPostResult(
    @JsonKey("data")
    val data: CanReplyPostData,
    @JsonKey("error")
    val error: Error
)
