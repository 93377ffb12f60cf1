/*
 * Upload payload for a user's push token; @Keep blocks shrinker renaming.
 */
package pdb.app.notification

import androidx.annotation.Keep

@Keep
data class UserFCMToken(
    val userID: String,
    val token: String,
    val appName: String = "pdb"
)
