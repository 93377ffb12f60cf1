/*
 * Wraps a single content-type string as its own value object.
 */
package pdb.app.repo.post

import androidx.annotation.Keep

@Keep
data class ContentType(
    val contentType: String
)
