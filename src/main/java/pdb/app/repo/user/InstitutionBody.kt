/*
 * Holds an education entry; if display is omitted it is null, and if graduationYear is omitted it
 * is 0.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class InstitutionBody(
    val educationLevel: String,
    val institution: String,
    val display: String? = null,
    val graduationYear: Int = 0,
)
