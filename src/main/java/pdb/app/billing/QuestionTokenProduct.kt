/*
 * One question-token product: its token count, icon string and ID.
 */
package pdb.app.billing

import androidx.annotation.Keep

@Keep
data class QuestionTokenProduct(
    val tokens: Int,
    val icon: String,
    val id: String
)
