package pdb.app.base.web

import androidx.annotation.Keep
import unnamed.JsonKey

@Keep
data class JSError(
    @JsonKey("code")
    val code: String,
    @JsonKey("message")
    val message: String
)
