package pdb.app.network

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * appLogo has no SerializedName annotation and defaults to null; the ForceUpdateContent key is capitalised,
 * unlike the others.
 */
@Keep
data class AppUpdateConfig(
    @field:SerializedName("ForceUpdateContent")
    val ForceUpdateContent: String,

    @field:SerializedName("forceUpdateVersion")
    val forceUpdateVersion: Int,

    @field:SerializedName("minDisplayInterval")
    val minDisplayInterval: Int,

    @field:SerializedName("optionalUpdateContent")
    val optionalUpdateContent: String,

    @field:SerializedName("optionalUpdateVersion")
    val optionalUpdateVersion: Int,

    @field:SerializedName("title")
    val title: String,

    @field:SerializedName("updateActionURL")
    val updateActionURL: String?,

    val appLogo: String? = null,
)
