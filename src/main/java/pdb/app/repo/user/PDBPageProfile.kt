/*
 * Holds a profile's ID with an optional category icon and image.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON keys catIcon, id and image to these fields; only id is non-null.
 */
@Keep
data class PDBPageProfile(
    @SerializedName("catIcon")
    val catIcon: CatIcon?,
    @SerializedName("id")
    val id: String,
    @SerializedName("image")
    val image: Image?
)
