/*
 * Holds one subcategory search hit read from JSON and exposes it through Displayable, so list code
 * can get its name, title, cover, icon, count, description and labels from one interface.
 */
package pdb.app.search.bean

import android.content.Context
import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.wording.R
import com.google.gson.annotations.SerializedName
import unnamed.Displayable

@Keep
data class SearchSubCat(
	@SerializedName("altName") val altName: String,
	@SerializedName("beenSavedByMe") val beenSavedByMe: Boolean,
	@SerializedName("catIcon") val catIcon: CatIcon,
	@SerializedName("categoryID") val categoryID: String,
	@SerializedName("group") val group: String,
	@SerializedName("id") val id: String,
	@SerializedName("image") val image: Image?,
	@SerializedName("name") val name: String,
	@SerializedName("profileCount") val profileCount: Int,
	@SerializedName("propertyID") val propertyID: String,
	@SerializedName("topProfiles") val topProfiles: String,
	val i18n: Map<String, String>? = null,
	val wikiI18n: Map<String, String>? = null,
) : Displayable {
	/**
	 * Filled on the first label() call and reused after that; because it sits outside the
	 * constructor, equals, hashCode and copy ignore it, so a copy starts uncached.
	 */
	private var cacheLabel: List<String>? = null

	override fun name(): String = name

	override fun id(): String = id

	override fun i18(): Map<String, String>? = i18n

	override fun title(context: Context): String {
		// An empty altName gives the bare name; otherwise altName fills the x_with_brace resource,
		// which is appended to name.
		if (altName.isEmpty()) return name
		return name + context.getString(R.string.x_with_brace, altName)
	}

	override fun coverUrl(): String? = image?.picURL

	override fun profileCount() = profileCount

	override fun desc(): String? = topProfiles

	override fun label(): List<String> {
		if (cacheLabel == null) {
			// A blank group gives an empty list; group "A" gives ["A"].
			cacheLabel = listOf(group).filter { it.isNotEmpty() }
		}
		return cacheLabel ?: emptyList()
	}

	override fun catIconUrl(): String = catIcon.picURL

	/**
	 * Always true, whatever the data.
	 */
	override fun showHotLabel(): Boolean = true
}
