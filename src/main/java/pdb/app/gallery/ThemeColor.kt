/*
 * Supplies a ThemeColorProvider that keeps the given color scheme but replaces its primary color
 * with an app resource color, and makes the singleton object itself Parcelable.
 */
package pdb.app.gallery

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.material3.ColorScheme
import github.leavesczy.matisse.internal.theme.ThemeColorProvider
import pdb.app.base.R
import unnamed.AppContextProvider
import unnamed.getColorCompat
import unnamed.toComposeColor

object ThemeColor : ThemeColorProvider {
    override fun E0(
        isDark: Boolean,
        colorScheme: ColorScheme
    ): ColorScheme {
        val context = AppContextProvider.getContext()
        return colorScheme.copy(
            primary = context.getColorCompat(R.color.pbdgreen_04).toComposeColor()
        )
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // One placeholder int is written so createFromParcel has a matching value to consume,
        // keeping the parcel position aligned.
        out.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<ThemeColor> = object : Parcelable.Creator<ThemeColor> {
        override fun createFromParcel(parcel: Parcel): ThemeColor {
            parcel.readInt()
            // Returns the single object instead of building a new instance.
            return ThemeColor
        }

        override fun newArray(size: Int): Array<ThemeColor?> {
            return arrayOfNulls(size)
        }
    }
}
