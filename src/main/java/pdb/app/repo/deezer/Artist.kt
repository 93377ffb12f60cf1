package pdb.app.repo.deezer

import androidx.annotation.Keep

/** A track's artist as Deezer returns it. */
@Keep
data class Artist(
    val name: String?,
)
