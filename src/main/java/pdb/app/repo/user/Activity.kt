/*
 * Gson-mapped activity entry shown as a page item. Its title, count, description and cover images
 * are derived from optional server fields, and every null falls back to a value: display falls
 * back to type, and a missing count becomes 0.
 */
package pdb.app.repo.user

import android.content.Context
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pdb.app.network.bean.Image
import unnamed.AppContextProvider
import unnamed.drawableUri
import unnamed.toDisplayTitle

@Keep
data class Activity(
    @SerializedName("activity") val activity: ActivityInfo?,
    @SerializedName("id") val id: String,
    @SerializedName("image") val image: Image?,
    @SerializedName("images") val images: List<Image>?,
    @SerializedName("type") val type: String,
    @SerializedName("profile") val profile: PDBPageProfile?,
    @SerializedName("display") val display: String?
) : PageItem {
    /**
     * Declared in the class body, so it is left out of equals, hashCode and copy.
     */
    var hasPDBPage: Boolean = false

    override fun title(context: Context): String = (display ?: type).toDisplayTitle()

    override fun countInfo(): Int = activity?.count ?: 0

    override fun countDesc(): String = activity?.behaviour ?: ""

    /**
     * PDB pages give one cover, the profile image URL or "". Other types always give three
     * entries.
     */
    override fun coverUrls(): List<Any> = if (isPDBPage()) {
        listOf(profile?.image?.picURL ?: "")
    } else {
        (0..2).map {
            // A missing server image falls back to a bundled drawable named by type and 1-based
            // index. For example, type "community" at index 0 looks up ic_community_01. Other
            // types, or a null URI, give "".
            images?.getOrNull(it)?.picURL
                ?: when (type) {
                    "community", "personality", "database" -> AppContextProvider.context.resources.getIdentifier(
                        "ic_${type}_0${it + 1}", "drawable", AppContextProvider.context.packageName
                    ).drawableUri(AppContextProvider.context.resources) ?: ""

                    else -> ""
                }
        }
    }

    override fun profileId(): String? = profile?.id

    override fun type(): String = type

    override fun isPDBPage(): Boolean = PageItem.PageTypeChecks.isPdbPageType(this)

    fun userId(): String = id

}
