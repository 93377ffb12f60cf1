package pdb.app.network

import androidx.annotation.Keep
import unnamed.Json

/**
 * The shown field defaults to true, so ShownBody() carries shown = true.
 */
@Keep
data class ShownBody(
    @Json("shown") val shown: Boolean = true,
)
