/*
 * Holds the picture URL of a category icon as a kept data class.
 */
package pdb.app.network.bean

import androidx.annotation.Keep

@Keep
data class CatIcon(val picURL: String)
