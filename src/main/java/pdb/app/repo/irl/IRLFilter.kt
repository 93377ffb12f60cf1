/*
 * Describes one filter, with its options and current selection, plus optional premium, variant,
 * max and addMore values for multi-option choices.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class IRLFilter(
    val display: String,
    val id: String,
    val options: List<Option>,
    val selected: String,
    val title: String,
    val type: String,
    val premium: Boolean = false,
    val variant: String? = null,
    val max: Int? = null, // max multiple options
    val addMore: String? = null, // add more button title
    val multipleOptions: List<Option>? = null
)
