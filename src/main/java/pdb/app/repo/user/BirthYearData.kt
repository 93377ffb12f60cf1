/*
 * Holds a birth year with its id and an optional background and image, mapped by Gson from the
 * named fields.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

import pdb.app.network.bean.Image

import com.google.gson.annotations.SerializedName

@Keep
data class BirthYearData(
  @SerializedName("backgroundImage") val backgroundImage: Image?,
  @SerializedName("birthYear") val birthYear: Int,
  @SerializedName("id") val id: String,
  @SerializedName("image") val image: Image?,
)
