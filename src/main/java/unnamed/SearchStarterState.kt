package unnamed

import pdb.app.personality.api.PlanetsData
import pdb.app.personality.api.Types

/**
 * Immutable state of the search start screen: recent and hot searches, recommended categories,
 * planets data and a type list, with visibility flags. mbti defaults to "INFP", while myMBTI stays
 * null until set.
 */
data class SearchStarterState(
    val recentSearches: List<RecentSearch> = emptyList(),
    val hotSearches: List<HotSearch> = emptyList(),
    val recommendCategories: List<Any> = emptyList(),
    val enableScroll: Boolean = true,
    val planetsData: PlanetsData? = null,
    val mbti: String = "INFP",
    val searchContextName: String? = null,
    val showPlants: Boolean = false,

    val types: List<Types> = emptyList(),
    val showTypes: Boolean = true,
    val myMBTI: String? = null
)
