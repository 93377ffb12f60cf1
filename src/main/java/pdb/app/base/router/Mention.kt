/*
 * Parcelable mention with id, name, type and an optional cover URL.
 */
package pdb.app.base.router

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Mention(
    val id: String,
    val name: String,
    val type: String,
    val coverUrl: String?,
) : Parcelable {
    companion object
}
