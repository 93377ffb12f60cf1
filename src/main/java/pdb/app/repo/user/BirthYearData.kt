package pdb.app.repo.user

import androidx.annotation.Keep

import pdb.app.network.bean.Image

import unnamed.JsonKey

/**
 * Only birthYear and id are required; either image may be null.
 */
@Keep
data class BirthYearData(
  @JsonKey("backgroundImage") val backgroundImage: Image?,
  @JsonKey("birthYear") val birthYear: Int,
  @JsonKey("id") val id: String,
  @JsonKey("image") val image: Image?,
)
