/*
 * Wraps an entity id read from the JSON id field.
 */
package pdb.app.network.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ID(@SerializedName("id") val id: String)
