/*
 * Records one coin transaction: its amount, creation time, description and id.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class CoinTransaction(
  val coins: Int,
  val createDate: Long,
  val description: String,
  val id: String,
)
