package pdb.app.im.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * small is nullable, so callers must handle its absence.
 */
@Keep
data class Sizes(
    @uj5("small") val small: ImageItem?,
)
