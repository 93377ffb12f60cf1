/*
 * Page of question-token products with its cursor and default product ID.
 */
package pdb.app.billing

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor

@Keep
data class QuestionTokenData(
    val defaultProductID: String,
    val cursor: Cursor,
    val results: List<QuestionTokenProduct>
)
