/*
 * Draws a full-width bar in the given background colour, padded above the navigation bar, holding
 * a green rounded button with white bold text that calls onClick; offsetY slides the whole bar
 * down.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The "create group chat" button floating over a list, moved down by [offsetY] dp to hide it. */
@Composable
fun CreateGroupButton(modifier: Modifier, text: String, offsetY: Float, background: Color, onClick: () -> Unit) {
    // offset comes first in the chain, so the bar's background and padding move with it; offset
    // changes only where the bar is drawn, not the room the layout gives it.
    Box(
        modifier
            .fillMaxWidth()
            .offset(y = offsetY.dp)
            .background(background)
            .navigationBarsPadding()
            .padding(horizontal = 24.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Clipped before background and clickable, so the green fill and the press ripple follow
        // the rounded corners.
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(Color(0xFF2ECC71))
                .clickable(onClick = onClick).padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) { Text(text, color = Color.White, fontWeight = FontWeight.SemiBold) }
    }
}
