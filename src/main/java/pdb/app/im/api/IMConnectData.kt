/*
 * Server reply for chat pre-connection, with a check that decides whether to connect.
 */
package pdb.app.im.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class IMConnectData(
    @SerializedName("lastConnectDate")
    val lastConnectDate: Long,
    @SerializedName("shouldPreConnect")
    val shouldPreConnect: Boolean
) {
    fun enableConnect(): Boolean {
        // True if the server asks for it or the last connect is under 604,800,000 ms (seven days)
        // old, e.g. three days ago.
        return shouldPreConnect || System.currentTimeMillis() - lastConnectDate < 7 * 24 * 3600 * 1000
    }
}
