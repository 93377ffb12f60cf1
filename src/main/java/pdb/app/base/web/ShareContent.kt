/*
 * Share request with a type, optional title and content text.
 */
package pdb.app.base.web

import androidx.annotation.Keep

@Keep
data class ShareContent(
    val type: String,
    val title: String?,
    val content: String
)
