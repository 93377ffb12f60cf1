package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.JsonName

@Keep
data class OnlineShowBody(
    @JsonName("show") val shown: Boolean,
)
