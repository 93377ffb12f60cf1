// Stand-in for Matisse's github.leavesczy.matisse.internal.theme.ThemeColorProvider (not served): a
// parcelable hook that may replace the picker's color scheme. E0 is the member name the app's
// implementation and the picker theme both use.
package github.leavesczy.matisse.internal.theme

import android.os.Parcelable
import androidx.compose.material3.ColorScheme

interface ThemeColorProvider : Parcelable {
    fun E0(isDark: Boolean, colorScheme: ColorScheme): ColorScheme?
}
