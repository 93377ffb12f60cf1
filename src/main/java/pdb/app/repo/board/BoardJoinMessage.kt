package pdb.app.repo.board

import androidx.annotation.Keep

/** The note sent with a request to join a board; empty when the user wrote none. */
@Keep
data class BoardJoinMessage(
    val message: String,
)
