package pdb.app.onboarding.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

@Keep
data class SubcategoryIDSBody(
    @field:uj5("subcategoryIDs")
    val subcategoryIDs: List<String>
)
