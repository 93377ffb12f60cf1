package unnamed

import pdb.app.search.bean.TopSearchResult

/**
 * The rows of the top search result: profiles, profile lists and boards, each only when it has
 * entries, then the buttons that open the boards page (when no board matched) and the users page.
 * A search that matched nothing has no rows: the repository then reports it EMPTY, and the top
 * page shows its empty view, which holds the same two buttons.
 */
fun TopSearchResult.toCells(): List<ResultItem> {
    val cells = mutableListOf<ResultItem>()
    if (data.profiles.isNotEmpty()) {
        cells += TopProfiles(data.profiles)
    }
    if (data.subcategories.isNotEmpty()) {
        cells += TopProfileLists(data.subcategories)
    }
    val boards = data.boards.orEmpty()
    if (cells.isEmpty() && boards.isEmpty()) return cells
    if (boards.isNotEmpty()) {
        cells += BoardsItem(boards)
    } else {
        cells += TabItem(3)
    }
    cells += TabItem(4)
    return cells
}
