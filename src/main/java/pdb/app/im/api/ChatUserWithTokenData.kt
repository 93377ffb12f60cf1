package pdb.app.im.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.ChatCredentials
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Expose excludes timestamp from serialization, so a parsed instance keeps 0 until it is set, and
 * isGoodFromCache stays false until then.
 */
@Keep
data class ChatUserWithTokenData(
    @SerializedName("apiKey") val apiKey: String,
    @SerializedName("avatar") val avatar: Image?,
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("token") val token: String,
    @Expose(serialize = false, deserialize = false) var timestamp: Long = 0L
) : ChatCredentials {
    override fun cover(): String? {
        return avatar?.picURL
    }

    override fun id(): String {
        return id
    }

    override fun username(): String {
        return name
    }

    override fun token(): String {
        return token
    }

    // Cached token data is considered valid for 30 minutes
    val isGoodFromCache: Boolean
        get() = System.currentTimeMillis() - timestamp < 1800000L
}
