/*
 * Carries a light user record that satisfies UserItem and can be passed between Android components
 * as a Parcelable. Raw strings are turned on demand into UserRegion and GenderStatus objects, and
 * a null relation status reads as "none". The two relation statuses are private vars, changed in
 * place only through updateRelationState. writeToParcel and CREATOR must read and write the fields
 * in the same order.
 */
package pdb.app.repo.user

import android.os.Parcel
import android.os.Parcelable

import pdb.app.network.bean.Image

import com.google.gson.annotations.SerializedName

data class BasicUser(
  override val id: String,
  val name: String?,
  private val coverUrl: String?,
  private val genderUrl: String? = null,
  val region: String? = null,
  @field:SerializedName("followRelationStatus")
  private var followRelationStatus: String? = null,
  @field:SerializedName("blockRelationStatus")
  private var blockRelationStatus: String? = null,
  var mbti: String? = null,
) : UserItem, Parcelable {

  override fun coverUrl(): String? = coverUrl

  override fun name(): String = name ?: ""

  override fun desc(): String = ""

  /**
   * A null mbti falls back to the interface's default implementation.
   */
  override fun mbti(): String? = this.mbti ?: super.mbti()

  override fun personalities(): String? = null

  override fun showOnline(): Boolean = false

  override fun showChatIcon(): Boolean = false

  /**
   * The wording is the raw region string, with an empty regionCode and shown always true.
   */
  override fun region(): UserRegion? = region?.let { r ->
    UserRegion(regionCode = "", shown = true, wording = r)
  }

  /**
   * Only the icon carries data; gender is empty and pronouns is an empty list.
   */
  override fun genderStatus(): GenderStatus? = genderUrl?.let { url ->
    GenderStatus(gender = "", icon = Image(url), pronouns = listOf())
  }

  override fun followStatus(): String = followRelationStatus ?: "none"

  override fun blockStatus(): String = blockRelationStatus ?: "none"

  /**
   * A null argument keeps the current value, so updateRelationState(null, "x") changes only the
   * block status.
   */
  override fun updateRelationState(followRelationStatus: String?, blockRelationStatus: String?) {
    followRelationStatus?.let {
      this.followRelationStatus = it
    }
    blockRelationStatus?.let {
      this.blockRelationStatus = it
    }
  }

  override fun describeContents(): Int = 0

  /**
   * Writes eight strings in constructor order; createFromParcel reads them back in that same
   * order.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(id)
    out.writeString(name)
    out.writeString(coverUrl)
    out.writeString(genderUrl)
    out.writeString(region)
    out.writeString(followRelationStatus)
    out.writeString(blockRelationStatus)
    out.writeString(mbti)
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<BasicUser> = object : Parcelable.Creator<BasicUser> {
      // The !! on the first read means a parcel with a null id throws NullPointerException.
      override fun createFromParcel(parcel: Parcel): BasicUser =
        BasicUser(
          parcel.readString()!!,
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString(),
        )

      override fun newArray(size: Int): Array<BasicUser?> = arrayOfNulls(size)
    }
  }
}
