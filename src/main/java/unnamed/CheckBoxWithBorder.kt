/*
 * Draws a clickable rounded square whose look follows checked: a filled background with a tick, or
 * only an outline. It keeps no state of its own. A tap reports the flipped value to
 * onCheckedChange, and the box changes only when the caller passes the new value back in.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A square check box: filled with [checkedColor] and a [checkColor] tick when checked, else only a
 * [borderColor] outline.
 */
@Composable
fun CheckBoxWithBorder(
    checked: Boolean,
    checkColor: Color,
    checkedColor: Color,
    borderColor: Color,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape serves both the fill and the outline, so the two states keep the same 6 dp
    // corners.
    val shape = RoundedCornerShape(6.dp)
    Box(
        modifier = modifier
            .clickable { onCheckedChange(!checked) }
            .then(
                if (checked) Modifier.background(checkedColor, shape)
                else Modifier.border(1.5.dp, borderColor, shape)
            ),
        contentAlignment = Alignment.Center
    ) {
        // The tick is the only content, so an unchecked box draws nothing inside and gets its size
        // from the caller's modifier alone.
        if (checked) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                tint = checkColor,
                modifier = Modifier.padding(3.dp)
            )
        }
    }
}
