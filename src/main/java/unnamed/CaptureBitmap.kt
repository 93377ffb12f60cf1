package unnamed

import android.graphics.Bitmap
import android.view.View
import androidx.core.view.drawToBitmap

/** A snapshot of this laid-out view as it currently draws. */
fun View.captureBitmap(): Bitmap = drawToBitmap()
