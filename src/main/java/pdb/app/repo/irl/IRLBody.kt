/*
 * Describes one media item; type defaults to "image" and index to -1.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class IRLBody(
    val type: String = "image",
    val index: Int = -1,
    val origin: String?,
    val preview: String,
    val labelMetadata: String? = "",
    val onboarding: Boolean = false
)
