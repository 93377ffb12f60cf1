package pdb.app.repo.common

import androidx.annotation.Keep

import unnamed.JsonKey

/**
 * Wraps the single "summary" JSON field as a non-null string.
 */
@Keep
data class CreditSummary(
    @JsonKey("summary")
    val summary: String
)
