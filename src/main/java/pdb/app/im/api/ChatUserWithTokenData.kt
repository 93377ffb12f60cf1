package pdb.app.im.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.ChatCredentials
import com.google.gson.annotations.Expose as ep1
import com.google.gson.annotations.SerializedName as uj5

/**
 * ep1 excludes timestamp from serialization, so a parsed instance keeps 0 until it is set, and
 * isGoodFromCache stays false until then.
 */
@Keep
data class ChatUserWithTokenData(
    @uj5("apiKey") val apiKey: String,
    @uj5("avatar") val avatar: Image?,
    @uj5("id") val id: String,
    @uj5("name") val name: String,
    @uj5("token") val token: String,
    @ep1(serialize = false, deserialize = false) var timestamp: Long = 0L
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
