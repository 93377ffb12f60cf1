package pdb.app.repo.board

import androidx.annotation.Keep

import pdb.app.repo.analysis.Author

import unnamed.JsonKey

/**
 * results is nullable, so callers must handle a missing list as null.
 */
@Keep
data class BoardTopUserData(
    @JsonKey("results")
    val results: List<Author>?
)
