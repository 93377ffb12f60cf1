/*
 * Holds a default tab name plus a country code and display label.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class CommunityConfig(
    val defaultTab: String,
    val countryCode: String,
    val countryDisplay: String
)
