/*
 * Draws a full-size vertical scrim as an Android view, by filling a Compose box with a gradient
 * that darkens from transparent through 20% black to 70% black.
 */
package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import pdb.app.compose.LinearGradient
import pdb.app.compose.WrapperComposeView

class IRLBottomMask @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {
    @Composable
    override fun Content() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(brush = LinearGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.Black.copy(alpha = .2f),
                        Color.Black.copy(alpha = .7f),
                    ),
                    start = Offset.Zero,
                    end = Offset(0f, Float.POSITIVE_INFINITY),
                    tileMode = TileMode.Clamp,
                ))
        ) {}
    }
}
