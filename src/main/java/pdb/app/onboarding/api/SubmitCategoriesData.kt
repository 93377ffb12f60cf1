package pdb.app.onboarding.api

import androidx.annotation.Keep

/**
 * Answer to the submitted interest categories: whether the IRL (Connect) tab is on for the user.
 */
@Keep
data class SubmitCategoriesData(
    val irl: Boolean,
)
