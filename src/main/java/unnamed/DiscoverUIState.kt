package unnamed

import pdb.app.repo.typology.DiscoverGreeting

/**
 * Every field has a default, so DiscoverUIState() gives a complete starting state.
 */
data class DiscoverUIState(
    val bgImageModel: Any = "https://static.app-assets.example/app_static/bg-v3.png",
    val searchEntrances: List<Any>? = null,
    val sectionCards: List<Any> = emptyList(),
    val loadState: LoadState2 = LoadState2.NONE,
    val greeting: DiscoverGreeting? = null,
    val mbti: String? = null,
)
