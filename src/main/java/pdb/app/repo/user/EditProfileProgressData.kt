package pdb.app.repo.user

import androidx.annotation.Keep

/** How complete the signed-in user's profile is, in percent (100 = nothing left to fill in). */
@Keep
data class EditProfileProgressData(
    val progress: Int,
)
