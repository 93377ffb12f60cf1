/*
 * Shows a 20 dp white Material spinner with a 2 dp stroke while visible is true. When it is false,
 * nothing is emitted and no space is taken.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A small spinner, drawn only while [visible]. */
@Composable
fun ProgressIndicator(visible: Boolean, modifier: Modifier = Modifier) {
    if (visible) CircularProgressIndicator(modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
}
