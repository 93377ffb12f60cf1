package pdb.app.repo.deezer

import androidx.annotation.Keep

/** Deezer's /infos answer: whether Deezer is open in the user's country. */
@Keep
data class DeezerInfos(
    val open: Boolean,
)
