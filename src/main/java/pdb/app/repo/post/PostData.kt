package pdb.app.repo.post

import androidx.annotation.Keep
import pdb.app.repo.user.Moment
import unnamed.JsonName

/**
 * post may be null; prompt and moment default to null when absent.
 */
@Keep
data class PostData(
    @JsonName("post") val post: Post?,
    @JsonName("prompt") val prompt: String? = null,
    @JsonName("userMoment") val moment: Moment? = null
)
