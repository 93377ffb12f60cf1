package pdb.app.base.web

import androidx.annotation.Keep
import unnamed.JsonKey

@Keep
data class JSInitConfigs(
    @JsonKey("deviceId")
    val deviceId: String,
    @JsonKey("language")
    val language: String,
)
