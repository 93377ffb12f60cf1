/*
 * Carries a language id and display name and implements Parcelable by hand: writeToParcel writes
 * id then name, and the creator reads them back in that same order.
 */
package pdb.app.network

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Language(
    val id: String,
    val name: String,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(id)
            writeString(name)
        }
    }

    class LanguageCreator : Parcelable.Creator<Language> {
        /**
         * Both reads use !!, so a parcel holding a null string throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            Language(
                readString()!!,
                readString()!!
            )
        }

        override fun newArray(size: Int): Array<out Language?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Language> = LanguageCreator()
    }
}
