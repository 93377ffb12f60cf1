/*
 * Response model that holds a title and text for a success page.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep

@Keep
data class BubbleSuccessPage(
    val title: String,
    val text: String,
)
