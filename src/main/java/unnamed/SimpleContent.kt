/*
 * Renders a left-aligned column with one centered line of text. When the model has an action, a
 * pill-shaped button appears under the text and reports that action through onActionClick. The
 * text colour depends on the model's colorName, while the button label always uses the green
 * colour.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

@Composable
fun SimpleContent(
    modifier: Modifier,
    simpleContent: SimpleContentModel,
    onActionClick: (ActionModel) -> Unit
) {
    // Start alignment is the default for children, and the button overrides it to center itself.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start ) {
        // Only the exact, case-sensitive colorName "green" gives the green colour, and any other
        // value falls back to gray.
        Text(
            text = simpleContent.content.toString(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 48.dp),
            color = when {
                "green" == simpleContent.colorName -> colorResource(R.color.pbdgreen_04)
                else -> colorResource(R.color.gray_04)
            },
            fontSize = 12.sp, textAlign = TextAlign.Center
        )
        // With a null action no button is drawn and only the text remains. The click lambda hands
        // the same captured action back to the caller.
        simpleContent.action?.let { action ->
            Button(onClick = { onActionClick(action) },
                modifier = Modifier
                    .defaultMinSize(minHeight = 24.dp)
                    .align(Alignment.CenterHorizontally),
                shape = CircleShape,
                colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.content_bg)),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 5.5.dp)) {
                Text(
                    text = action.text.toString(),
                    modifier = Modifier, color = colorResource(R.color.pbdgreen_04), fontSize = 12.sp
                )
            }
        }

    }

}
