package unnamed

import pdb.app.base.common.SearchContext

class TopResultState(
    val cells: List<*>?,
    val state: LoadState2,
    val keyword: String,
    val token: Long = System.currentTimeMillis(),
    val searchContext: SearchContext? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TopResultState) return false

        if (cells != other.cells) return false
        if (state != other.state) return false
        if (keyword != other.keyword) return false
        // Token defaults to creation time in milliseconds, so otherwise identical states built at
        // different moments compare unequal.
        if (token != other.token) return false
        if (searchContext != other.searchContext) return false

        return true
    }

    override fun hashCode(): Int {
        // Null cells or searchContext hash to 0, consistent with equals treating two nulls as
        // equal.
        var result = cells?.hashCode() ?: 0
        result = 31 * result + state.hashCode()
        result = 31 * result + keyword.hashCode()
        result = 31 * result + token.hashCode()
        result = 31 * result + (searchContext?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TopResultState(cells=$cells, state=$state, keyword=$keyword, token=$token, searchContext=$searchContext)"
    }
}
