package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.JsonName

@Keep
data class ProStatus(
    @JsonName("isPro")
    val isPro: Boolean,
)
