/*
 * Draws a full-width bottom bar holding one rounded, full-width button. The caller's offset moves
 * the whole bar vertically, and the bar's background colour is reused for the button's text.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

/** A bottom bar with one [text] button, moved [offset] dp down (out of sight while the list scrolls). */
@Composable
fun RevealBanner(modifier: Modifier, text: String, offset: Float, background: Color, onClick: () -> Unit) {
    // Offset comes before background, so the coloured bar moves with it. The navigation bar inset
    // is added inside the background, before the 16 dp padding.
    Box(modifier.fillMaxWidth().offset(y = offset.dp).background(background).navigationBarsPadding().padding(16.dp)) {
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.pbdgreen_04)),
        ) {
            // The label is drawn in the bar's background colour on the green button container.
            Text(text, color = background, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
