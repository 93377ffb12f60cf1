package pdb.app.network.bean

import androidx.annotation.Keep

/** Turns a feature on or off. */
@Keep
data class EnableBody(
    val enable: Boolean,
)
