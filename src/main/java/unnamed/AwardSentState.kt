package unnamed

import androidx.paging.Pager

/**
 * loadState starts at NONE before the pager reports anything.
 */
data class AwardSentState(
    val sentAwardPager: Pager<String, AwardSent>,
    val loadState: LoadState2 = LoadState2.NONE
)
