package pdb.app.repo.common

import androidx.annotation.Keep

import unnamed.JsonKey

/**
 * Only result is nullable; found is a required boolean.
 */
@Keep
data class ResourceData(
    @JsonKey("found")
    val found: Boolean,
    @JsonKey("result")
    val result: Result?
)
