/*
 * Represents one personality type that is parsed from JSON field names, offered as a flat choice
 * in an option picker, and passed between Android components as a Parcelable. The picker hooks
 * keep no state, and the parcel writes must follow the same order that createFromParcel reads in.
 */
package pdb.app.repo

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import pdb.app.base.wigets.OptionPickerListView
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName
import unnamed.PersonalityTrait

@Keep
data class Personality(
    @SerializedName("id") val id: String,
    @SerializedName("personality") override val personality: String,
    @SerializedName("system") override val system: String,
    @SerializedName("systemID") val systemID: String,
    val image: Image? = null,
    val emoji: String? = null,
    val jumpLink: String? = null,
    val archType: String? = null
) : PersonalityTrait, OptionPickerListView.Option, Parcelable {
    override fun system(): String {
        return system
    }

    override fun name(): String {
        return personality
    }

    /**
     * Returning null marks this as a leaf option with nothing beneath it.
     */
    override fun subOptions(): MutableList<OptionPickerListView.Option>? {
        return null
    }

    override fun addPickedOption(option: OptionPickerListView.Option) {

    }

    fun removePickedOption(option: OptionPickerListView.Option) {

    }

    /**
     * Holds no picked state: addPickedOption and clearPicked do nothing, so this is null after any
     * calls.
     */
    override fun pickedOption(): MutableList<OptionPickerListView.Option>? {
        return null
    }

    override fun clearPicked() {

    }

    /**
     * id is declared non-null, so the personality fallback only matters if JSON parsing leaves it
     * null.
     */
    override fun id(): String {
        return id ?: personality
    }

    /**
     * Writes fields in constructor order, and createFromParcel reads them back by position, so
     * reordering either side corrupts every field after the change.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(personality)
        parcel.writeString(system)
        parcel.writeString(systemID)
        parcel.writeParcelable(image, flags)
        parcel.writeString(emoji)
        parcel.writeString(jumpLink)
        parcel.writeString(archType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Personality> {
        override fun createFromParcel(parcel: Parcel): Personality {
            // The first four strings are asserted non-null, so a parcel carrying null there
            // throws.
            return Personality(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable(Personality::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Personality?> {
            return arrayOfNulls(size)
        }
    }
}
