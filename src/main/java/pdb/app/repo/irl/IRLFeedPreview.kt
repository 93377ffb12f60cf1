/*
 * Wraps a single IRLFeed as the preview's only field, profile.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class IRLFeedPreview(
    val profile: IRLFeed
)
