/*
 * Holds a pager of sent awards with its load state, NONE by default.
 */
package unnamed

import androidx.paging.Pager
import pdb.app.repo.award.SentAward

data class AwardSentState(
    val sentAwardPager: Pager<String, SentAward>,
    val loadState: LoadState = LoadState.NONE
)
