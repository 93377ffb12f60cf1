/*
 * Request body that carries one message string and is kept from shrinking.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep

@Keep
data class BubbleReqBody(
    val message: String,
)
