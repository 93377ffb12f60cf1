package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonField

@Keep
data class VoteBreakdown(
    @JsonField("breakdown")
    val breakdown: List<Breakdown>,
    @JsonField("system")
    val system: String,
)
