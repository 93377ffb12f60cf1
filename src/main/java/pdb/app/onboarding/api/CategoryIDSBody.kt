package pdb.app.onboarding.api

import androidx.annotation.Keep
import unnamed.JsonName

@Keep
data class CategoryIDSBody(
    @JsonName("categoryIDs")
    val categoryIDs: List<String>,
)
