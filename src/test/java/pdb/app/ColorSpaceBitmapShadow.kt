package pdb.app

import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.util.DisplayMetrics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyBitmap

/**
 * Compose caches a drawn vector (the fortune row's tinted arrow) in a bitmap made with Bitmap.createBitmap(display, width,
 * height, config, hasAlpha, colorSpace), which Robolectric's legacy graphics leave to the framework's native call (null
 * there); its form without the colour space is shadowed. (Native graphics make it, but have no Linux Arm runtime.)
 * Every test has it (AppTest's @Config; the app run, under native graphics, does not), as each screen that shows the chats tab draws that row.
 */
@Implements(Bitmap::class)
class ColorSpaceBitmapShadow : ShadowLegacyBitmap() {
    companion object {
        @JvmStatic
        @Implementation
        fun createBitmap(display: DisplayMetrics?, width: Int, height: Int, config: Bitmap.Config, hasAlpha: Boolean, colorSpace: ColorSpace?): Bitmap =
            Bitmap.createBitmap(display, width, height, config, hasAlpha)
    }
}
