/*
 * Draws the held bitmap as an image and never calls drawContent, so the modified content is hidden
 * and a null bitmap leaves the area blank.
 */
package com.skydoves.cloudy.internals

import android.graphics.Bitmap
import androidx.compose.ui.draw.DrawModifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

/** Internal implementation of [DrawModifier]. */
internal class CloudyModifier : DrawModifier {
    var bitmap: Bitmap? = null

    override fun ContentDrawScope.draw() {
        bitmap?.let { drawImage(it.asImageBitmap()) }
    }
}
