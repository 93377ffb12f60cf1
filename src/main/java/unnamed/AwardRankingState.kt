package unnamed

import androidx.paging.Pager

/** The ranking of users by award points given to the current user, and the current user's own entry. */
data class AwardRankingState(
    val pager: Pager<String, RankingEntry>,
    val userRanking: RankingEntry,
)
