/*
 * Holds an optional list of EducationLevel entries, which may be null when absent.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class UserInstitutionConfig(
    val educationLevels: List<EducationLevel>?,
)
