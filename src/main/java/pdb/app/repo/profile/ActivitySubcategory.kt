/*
 * Holds one activity subcategory as parsed by Gson from its serialized keys and exposes it through
 * the CategoryItem interface, mapping topProfiles to the description, the image URL to the cover,
 * and name to both the name and the title.
 */
package pdb.app.repo.profile

import android.content.Context
import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import unnamed.CategoryItem
import unnamed.CollectionHelper
import com.google.gson.annotations.SerializedName

@Keep
data class ActivitySubcategory(
  @SerializedName("catIcon")
  val catIcon: CatIcon?,
  @SerializedName("group")
  val group: String,
  @SerializedName("id")
  val id: String,
  @SerializedName("image")
  val image: Image?,
  @SerializedName("name")
  val name: String,
  @SerializedName("profileCount")
  val profileCount: Int,
  @SerializedName("topProfiles")
  val topProfiles: String,
  val i18n:Map<String, String>?=null,
  val wikiI18n:Map<String, String>?=null,
) : CategoryItem {
  /**
   * Declared in the class body, so it stays out of the data class's equals, hashCode and copy, and
   * a copy starts with no cached labels.
   */
  private var cacheLabel: List<String>? = null
  override fun i18(): Map<String, String>? {
    return i18n
  }

  override fun catIconUrl(): String {
    return ""
  }

  override fun coverUrl(): String? {
    return image?.picURL
  }


  override fun desc(): String {
    return topProfiles
  }

  override fun id(): String {
    return id
  }

  // Labels are built once from the group, skipping empty entries.
  override fun label(): List<String> {
    // Only null triggers the build; an empty result list is non-null and so is kept, not rebuilt.
    if (cacheLabel == null) {
      cacheLabel = CollectionHelper.toIterable(group)
        .filter { it.isNotEmpty() }
    }
    return cacheLabel!!
  }

  override fun name(): String {
    return name
  }

  override fun profileCount(): Int {
    return profileCount
  }

  override fun showHotLabel(): Boolean {
    return true
  }

  override fun title(context: Context): String {
    return name
  }

}
