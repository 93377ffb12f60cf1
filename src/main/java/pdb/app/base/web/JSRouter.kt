package pdb.app.base.web

import androidx.annotation.Keep
import unnamed.JsonKey

@Keep
data class JSRouter(
    @JsonKey("routerUrl")
    val routerUrl: String
)
