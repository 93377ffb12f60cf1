package unnamed

import pdb.app.repo.board.Board

/**
 * A row of the top search result list; [type] is the adapter's view type.
 */
interface TopCell : ResultItem {
    val type: Int
}

/** The profile lists (subcategories) section of the top result. */
data class TopProfileLists(val profileLists: List<Any>, override val type: Int = 1) : TopCell

/** A single board row. */
data class TopBoard(val board: Board?, override val type: Int = 9) : TopCell

/** The boards section: a card of boards with a "view all" action. */
data class BoardsItem(val boards: List<Board>, override val type: Int = 10) : TopCell {
    fun boards(): List<Board> = boards
}

/** A suggested keyword that searches itself when tapped. */
data class RecommendedKeyword(val keyword: String, override val type: Int = 7) : TopCell {
    fun keyword(): String = keyword
}

/**
 * The button that moves to another result page: type 3 opens the boards page, type 4 the users
 * page.
 */
data class TabItem(override val type: Int) : TopCell {
    fun tabType(): Int = type
}
