package pdb.app.base.web

import androidx.annotation.Keep
import unnamed.JsonKey

@Keep
data class JSResult(
    @JsonKey("error")
    val error: JSError
) {
    companion object
}
