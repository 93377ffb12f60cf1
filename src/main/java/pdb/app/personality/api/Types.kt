/*
 * Holds a named list of personalities, flagging whether a local query produced it.
 */
package pdb.app.personality.api

import androidx.annotation.Keep
import pdb.app.repo.Personality

@Keep
data class Types(
    val name: String,
    val types: List<Personality>,
    val isByLocalQuery: Boolean? = false,
)
