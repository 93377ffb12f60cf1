/*
 * Basic details of a category as parsed by Gson: id, name, wiki text and icon, plus an optional
 * board, property and bubble.
 */
package pdb.app.repo.category

import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.repo.board.Board
import pdb.app.repo.common.HappyBubble
import com.google.gson.annotations.SerializedName

/**
 * The bubble, i18n and translationOn fields have no SerializedName, so Gson matches them by their
 * field names.
 */
@Keep
data class BasicCategoryInfo(
    @SerializedName("board")
    val board: Board?,
    @SerializedName("catIcon")
    val catIcon: CatIcon,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("wiki")
    val wiki: String,
    @SerializedName("property")
    val property: Property?,
    val bubble: HappyBubble?,
    val i18n: Map<String, String>? = null,
    val translationOn: Boolean = false
)
