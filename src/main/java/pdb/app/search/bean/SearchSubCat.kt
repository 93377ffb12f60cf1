package pdb.app.search.bean

import android.content.Context
import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.wording.R
import unnamed.JsonKey
import unnamed.Displayable

@Keep
data class SearchSubCat(
	@JsonKey("altName") val altName: String,
	@JsonKey("beenSavedByMe") val beenSavedByMe: Boolean,
	@JsonKey("catIcon") val catIcon: CatIcon,
	@JsonKey("categoryID") val categoryID: String,
	@JsonKey("group") val group: String,
	@JsonKey("id") val id: String,
	@JsonKey("image") val image: Image?,
	@JsonKey("name") val name: String,
	@JsonKey("profileCount") val profileCount: Int,
	@JsonKey("propertyID") val propertyID: String,
	@JsonKey("topProfiles") val topProfiles: String,
	val i18n: Map<String, String>? = null,
	val wikiI18n: Map<String, String>? = null,
) : Displayable {
	/**
	 * Declared in the body, so it stays out of equals, hashCode and copy; a copy starts uncached.
	 */
	private var cacheLabel: List<String>? = null

	override fun name(): String = name

	override fun id(): String = id

	override fun i18(): Map<String, String>? = i18n

	override fun title(context: Context): String {
		// An empty altName gives the bare name; otherwise the formatted altName text is appended.
		if (altName.isEmpty()) return name
		return name + context.getString(R.string.x_with_brace, altName)
	}

	override fun coverUrl(): String? = image?.picURL

	override fun profileCount() = profileCount

	override fun desc(): String? = topProfiles

	override fun label(): List<String> {
		if (cacheLabel == null) {
			// Built once per instance; an empty group yields an empty list rather than one blank
			// label.
			cacheLabel = listOf(group).filter { it.isNotEmpty() }
		}
		return cacheLabel ?: emptyList()
	}

	override fun catIconUrl(): String = catIcon.picURL

	override fun showHotLabel(): Boolean = true
}
