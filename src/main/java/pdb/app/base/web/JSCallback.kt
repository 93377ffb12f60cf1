/*
 * Action type and optional context map attached to a bridge message.
 */
package pdb.app.base.web

import androidx.annotation.Keep

@Keep
data class JSCallback(
    val actionType: String,
    val context: Map<String, Any>?
)
