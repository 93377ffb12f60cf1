/*
 * Holds a list of tab names plus a separate default tab string.
 */
package pdb.app.repo.connect

import androidx.annotation.Keep

@Keep
data class ConnectConfig(
    val tabs: List<String>,
    val defaultTab: String
)
