/*
 * A Parcelize search context holding an id, display text and an optional icon.
 */
package pdb.app.base.common

import kotlinx.parcelize.Parcelize

@Parcelize
data class SubcategorySearchContext(
    override val id: String,
    override val text: String,
    override val icon: String?
) : SearchContext
