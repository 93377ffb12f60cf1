/*
 * Draws a centered reminder sheet in Compose: a bold title, a gray line of text, and a full-width
 * rounded green button whose tap goes straight to the caller's onClick.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The bubble reminder sheet: a title, a line of text and a button that opens the bubbles.
 */
@Composable
fun BubbleFeatureCallContent(title: String, content: String, onClick: () -> Unit) {
    // The fixed 24dp padding and the navigation bar inset add up, so the button stays clear of the
    // system bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 24.dp)
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title uses the darker gray_01 and the text below it the lighter gray_03.
        Text(
            text = title,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            color = colorResource(pdb.app.base.R.color.gray_01)
        )
        Text(
            text = content,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            color = colorResource(pdb.app.base.R.color.gray_03),
            modifier = Modifier.padding(top = 12.dp)
        )
        // The top padding comes before fillMaxWidth, so the 24dp gap sits outside the button's
        // green surface.
        Button(
            onClick = onClick,
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = colorResource(pdb.app.base.R.color.pbdgreen_04)),
            modifier = Modifier
                .padding(top = 24.dp)
                .fillMaxWidth()
        ) {
            // The label is a shared wording string rather than a parameter, so every caller shows
            // the same call to action.
            Text(text = stringResource(pdb.app.wording.R.string.common_lets_go), color = Color.White, fontSize = 16.sp)
        }
    }
}
