/*
 * Renders the given placeholder as a composable lambda, so it can be passed wherever a slot
 * expects @Composable () -> Unit; the style is fixed, with a 22.4 sp line height, which is 1.4
 * times the 16 sp font size.
 */
package pdb.app.onboarding

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import pdb.app.base.R

internal class BubblePlaceholderText(
    private val placeholder: String,
): @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Text(
            text = placeholder,
            style = TextStyle(
                color = colorResource(R.color.gray_05),
                fontSize = 16.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.48.sp,
                lineHeight = 22.4.sp,
            ),
        )
    }
}
