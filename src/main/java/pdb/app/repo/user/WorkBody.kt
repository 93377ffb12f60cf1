/*
 * Holds job and company text; display is optional and defaults to null.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class WorkBody(
    val job:String,
    val company:String,
    val display:String? = null
)
