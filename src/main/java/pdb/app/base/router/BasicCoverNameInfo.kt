/*
 * Parcelable user summary: id, username and an optional cover URL.
 */
package pdb.app.base.router

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BasicCoverNameInfo(
    val id: String,
    val username: String,
    val coverUrl: String?,
) : Parcelable
