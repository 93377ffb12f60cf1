/*
 * Draws the contents of the onboarding next button inside a row, reading uiState.nextButton for
 * the label, arrow flag, enabled flag and color. The label and the arrow are each optional. Both
 * take the same tint: the state's own color when enabled, and the gray_03 resource when disabled.
 */
package pdb.app.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import unnamed.OnboardingUIState

class ButtonRowContent(
    private val uiState: OnboardingUIState
) {
    @Composable
    fun RowScope.invoke() {
        val data = uiState.nextButton
        // An empty label is skipped, so the button can show only the arrow.
        if (data.text.isNotEmpty()) {
            Text(
                text = data.text,
                modifier = Modifier
                    .wrapContentWidth()
                    .align(Alignment.CenterVertically)
                    .padding(end = 8.dp),
                color = if (data.enabled) {
                    // data.color goes through Compose's Color constructor, which reads the number
                    // as packed ARGB, so 0xFF000000 gives opaque black.
                    Color(data.color)
                } else {
                    colorResource(id = R.color.gray_03)
                },
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // The arrow depends only on showArrow, not on whether a label was drawn, and it follows
        // the same enabled rule for its tint.
        if (data.showArrow) {
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_right),
                contentDescription = "next",
                modifier = Modifier.size(24.dp),
                tint = if (data.enabled) {
                    Color(data.color)
                } else {
                    colorResource(id = R.color.gray_03)
                }
            )
        }
    }
}
