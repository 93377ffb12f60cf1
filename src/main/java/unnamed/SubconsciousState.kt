package unnamed

import pdb.app.repo.subconscious.SubconsciousConfigs

/**
 * Everything the subconscious screen shows: the question feed, the question being asked, the
 * answer, the token packs, the current page, the server configs and any missing profile parts.
 */
data class SubconsciousState(
    val feed: SubconsciousFeedState,
    val ask: AskState,
    val answer: AnswerState,
    val products: ProductState,
    val page: SubconsciousPage = SubconsciousPage.Main,
    val configs: SubconsciousConfigs? = null,
    val missing: MissingInfo? = null,
) {
    /** The profile parts still missing, or null when none are. */
    fun tasks(): MissingInfo? = missing

    /** The page to navigate to. */
    fun item(): SubconsciousPage = page

    /** The page that navigating keeps under the others, so that back leads to it: the main page. */
    val returnRoute: SubconsciousPage get() = SubconsciousPage.Main
}

/** The subconscious screen's state under the name its navigation reads it by. */
typealias SubconsciousUiState = SubconsciousState
