/*
 * Carries a new bio string as a request body that implements Body.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.Body

@Keep
data class UpdateBioBody(
    val bio: String
) : Body
