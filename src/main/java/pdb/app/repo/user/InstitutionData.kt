/*
 * Holds an institution with its display text and graduation year. Its education level is an
 * EducationLevel, not a String as in InstitutionBody.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.EducationLevel

@Keep
data class InstitutionData(
    val display: String,
    val educationLevel: EducationLevel,
    val graduationYear: Int,
    val institution: String
)
