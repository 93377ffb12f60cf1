package pdb.app.repo.post

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Keep preserves these fields for the JsonName key mapping.
 */
@Keep
data class CanMakePostData(
    @JsonName("canPost") val canPost: Boolean,
    @JsonName("placeholder") val placeholder: String,
    @JsonName("canPostImage") val canPostImage: Boolean,
    @JsonName("canPostAudio") val canPostAudio: Boolean
)
