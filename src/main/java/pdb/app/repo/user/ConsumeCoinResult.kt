package pdb.app.repo.user

import androidx.annotation.Keep

/** The user's coin balance after a coin use (also the answer of the balance query). */
@Keep
data class ConsumeCoinResult(
    val coins: Int,
)
