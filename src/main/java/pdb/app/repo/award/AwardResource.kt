/*
 * Carries an award resource's id and type, with its parent's id and type.
 */
package pdb.app.repo.award

import androidx.annotation.Keep

@Keep
data class AwardResource(
    val id: String,
    val parentID: String,
    val parentType: String,
    val type: String,
)
