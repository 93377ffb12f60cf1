/*
 * Renders one row of the award ranking list for a given index. It reads the paged entry, picks a
 * rank label, formats the points text and hands everything to RankingItem. Tapping the row or the
 * avatar routes to the entry's user, and the separate click handler comes from
 * AwardCenterComposables.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.paging.compose.LazyPagingItems
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.wording.R as WordingRes

class AwardRankingItemsLambda(
    private val rankingUser: LazyPagingItems<RankingEntry>,
    private val rank: List<String>
) {

    @Composable
    operator fun invoke(s: LazyItemScope, index: Int) {
        // Reading from the pager also tells Paging which index is in use. The !! requires that the
        // entry at this index is already loaded and non-null.
        val item = rankingUser[index]!!
        // The label comes from the supplied rank list when it has this index, otherwise it is the
        // 1-based position: with three labels, index 5 shows "6".
        val _rank = rank.getOrNull(index) ?: "${index + 1}"
        val coverUrl = item.user.coverUrl()
        val name = item.user.name()
        val score = stringResource(id = WordingRes.string.award_points_x, item.points)
        val scoreColor = colorResource(R.color.gray_04)
        val placeholder = item.defaultText
        val text = item.prefixText
        // The default text is only used when there is no prefix text
        val prefixPlaceholder = if (text.isNullOrEmpty()) placeholder else null
        val prefix = item.prefixText
        RankingItem(
            modifier = Modifier.clickable(onClick = {
                Router.toUser(item.user.id.orEmpty())
            }),
            rank = _rank,
            coverUrl = coverUrl,
            name = name,
            scoreText = score,
            scoreTextColor = scoreColor,
            defaultTxt = prefixPlaceholder,
            prefixTxt = prefix,
            clickAvatar = {
                Router.toUser(item.user.id.orEmpty())
            },
            clickKFImpl = AwardCenterComposables.rankingItemLambda
        )
    }
}
