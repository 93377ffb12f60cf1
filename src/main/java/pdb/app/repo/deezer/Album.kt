package pdb.app.repo.deezer

import androidx.annotation.Keep

/** A track's album as Deezer returns it (only the covers are used). */
@Keep
data class Album(
    val cover: String?,
    val cover_medium: String?,
)
