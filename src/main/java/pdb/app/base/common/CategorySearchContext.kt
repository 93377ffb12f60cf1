/*
 * A search context made of an id, a text and an optional icon, which can be passed in a Parcel.
 */
package pdb.app.base.common

import android.os.Parcel
import android.os.Parcelable

data class CategorySearchContext(override val id: String, override val text: String, override val icon: String?) : SearchContext, Parcelable {
	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(id)
		out.writeString(text)
		out.writeString(icon)
	}

	override fun describeContents() = 0

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<CategorySearchContext> = Creator()
	}

	class Creator : Parcelable.Creator<CategorySearchContext> {
		/**
		 * Reads the three strings in the order writeToParcel writes them; id and text are asserted
		 * non-null, while icon may stay null.
		 */
		override fun createFromParcel(parcel: Parcel) = CategorySearchContext(parcel.readString()!!, parcel.readString()!!, parcel.readString())

		override fun newArray(size: Int): Array<CategorySearchContext?> {
			return arrayOfNulls(size)
		}
	}
}
