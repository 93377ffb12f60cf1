/*
 * Holds one nullable send flag, so readers must handle null as well as true and false.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep

@Keep
data class SendBubbleResult(
    val send: Boolean?
)
