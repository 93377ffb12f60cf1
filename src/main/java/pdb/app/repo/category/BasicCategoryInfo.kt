package pdb.app.repo.category

import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.repo.board.Board
import pdb.app.repo.common.HappyBubble
import unnamed.Json

@Keep
data class BasicCategoryInfo(
    @Json("board")
    val board: Board?,
    @Json("catIcon")
    val catIcon: CatIcon,
    @Json("id")
    val id: String,
    @Json("name")
    val name: String,
    @Json("wiki")
    val wiki: String,
    @Json("property")
    val property: Property?,
    val bubble: HappyBubble?,
    val i18n: Map<String, String>? = null,
    val translationOn: Boolean = false
)
