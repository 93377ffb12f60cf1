package pdb.app.repo.board

import androidx.annotation.Keep

import unnamed.JsonKey

/**
 * Bundles the board types with a first page of the default topic.
 */
@Keep
data class BoardTypesData(
    @JsonKey("boardTypes")
    val boardTypes: List<BoardType>,
    @JsonKey("defaultTopic")
    val defaultTopic: DefaultTopic
)
