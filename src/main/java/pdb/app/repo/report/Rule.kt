/*
 * A report rule that Gson reads from JSON and that can also be passed through an Android Parcel;
 * writeToParcel and CREATOR.createFromParcel must handle the six fields in the same order, or
 * values land in the wrong properties.
 */
package pdb.app.repo.report

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Rule(
    @SerializedName("cases")
    val cases: List<String>,
    @SerializedName("createDate")
    val createDate: Long,
    @SerializedName("description")
    val description: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("ruleName")
    val ruleName: String,
    @SerializedName("ruleType")
    val ruleType: String
) : Parcelable {

  /**
   * No file descriptors are written, so the content flags are zero.
   */
  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeStringList(cases)
    parcel.writeLong(createDate)
    parcel.writeString(description)
    parcel.writeString(id)
    parcel.writeString(ruleName)
    parcel.writeString(ruleType)
  }

  companion object CREATOR : Parcelable.Creator<Rule> {
    // Reads the fields in the order written by writeToParcel
    override fun createFromParcel(parcel: Parcel): Rule {
      // The non-null assertions throw if a null list or string was written, since every property
      // is non-nullable.
      return Rule(
          parcel.createStringArrayList()!!,
          parcel.readLong(),
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!
      )
    }

    /**
     * Returns an array of the requested size with every slot null, for reading Rule arrays from a
     * Parcel.
     */
    override fun newArray(size: Int): Array<Rule?> {
      return arrayOfNulls(size)
    }
  }
}
