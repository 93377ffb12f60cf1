package pdb.app.base.common

import android.os.Parcelable

/**
 * What a search is scoped to (a category or a subcategory): its id, label and icon.
 */
interface SearchContext : Parcelable {
    val id: String
    val text: String
    val icon: String?
}
