/*
 * Pairs a server string with a token string for connection setup.
 */
package pdb.app.network.ws

import androidx.annotation.Keep

@Keep
data class WSToken(val server: String, val token: String)
