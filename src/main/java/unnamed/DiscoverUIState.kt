/*
 * Immutable snapshot of the discover screen's content and loading status, replaced by copying with
 * changed fields.
 */
package unnamed

import pdb.app.repo.typology.DiscoverGreeting
import pdb.app.repo.typology.SearchEntrance

/**
 * Absent search entrances and greeting are null, while absent cards are an empty list;
 * bgImageModel accepts any image model.
 */
data class DiscoverUIState(
    val bgImageModel: Any = "https://static.app-assets.example/app_static/bg-v3.png",
    val searchEntrances: List<SearchEntrance>? = null,
    val sectionCards: List<SectionCardData> = emptyList(),
    val loadState: LoadState = LoadState.NONE,
    val greeting: DiscoverGreeting? = null,
    val mbti: String? = null,
)
