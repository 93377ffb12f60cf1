package unnamed

import pdb.app.repo.subconscious.QuestionCard

/**
 * The subconscious main page: its heading, the user's question tokens, the question cards and their
 * page load ([status]), the token load ([loadStatus]), and the question kept for after a purchase
 * ([selectedId]).
 */
data class SubconsciousFeedState(
    val title: String,
    val subtitle: String,
    val tokens: Int,
    val cards: List<QuestionCard>,
    val selectedId: String? = null,
    val status: LoadState = LoadState.NONE,
    val loadStatus: LoadState = LoadState.NONE,
    val hasMore: Boolean = false,
)
