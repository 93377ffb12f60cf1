/*
 * Wraps a non-null list of Award values in one field.
 */
package pdb.app.repo.award

import androidx.annotation.Keep

@Keep
data class Awards(
    val awards: List<Award>,
) {
}
