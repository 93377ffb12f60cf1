package pdb.app.network

import androidx.annotation.Keep

import unnamed.Json

/**
 * appLogo has no Json annotation and defaults to null; the ForceUpdateContent key is capitalised,
 * unlike the others.
 */
@Keep
data class AppUpdateConfig(
    @field:Json("ForceUpdateContent")
    val ForceUpdateContent: String,

    @field:Json("forceUpdateVersion")
    val forceUpdateVersion: Int,

    @field:Json("minDisplayInterval")
    val minDisplayInterval: Int,

    @field:Json("optionalUpdateContent")
    val optionalUpdateContent: String,

    @field:Json("optionalUpdateVersion")
    val optionalUpdateVersion: Int,

    @field:Json("title")
    val title: String,

    @field:Json("updateActionURL")
    val updateActionURL: String?,

    val appLogo: String? = null,
)
