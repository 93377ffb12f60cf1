/*
 * Wraps a list of ContentType values in a single object.
 */
package pdb.app.repo.post

import androidx.annotation.Keep

@Keep
data class PostImagePreSignBody(
    val images: List<ContentType>
)
