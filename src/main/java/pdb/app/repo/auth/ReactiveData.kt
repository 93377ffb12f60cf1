/*
 * Gson model of an auth payload that can also be passed around as a bus event.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import unnamed.BusEvent
import unnamed.ReplyStateBase
import com.google.gson.annotations.SerializedName

/**
 * token has no SerializedName and, when built through the constructor, defaults to the current
 * time in milliseconds, so two instances made at different moments are not equal.
 */
@Keep
data class ReactiveData(
    @SerializedName("auth")
    val auth: String,
    @SerializedName("deleteDate")
    val deleteDate: Long,
    @SerializedName("expireDate")
    val expireDate: Long,
    @SerializedName("user")
    val user: User,

    val token: Long = System.currentTimeMillis(),
): ReplyStateBase(), BusEvent
