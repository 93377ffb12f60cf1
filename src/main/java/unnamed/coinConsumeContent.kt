/*
 * Lays out a paywall-style sheet body as one column centred horizontally, top to bottom: a close
 * control, an optional illustration, title, subtitle and up to two actions. Every click goes
 * straight to the caller's lambdas, so the composable keeps no state of its own. The same
 * inlineContent map is passed to both action texts, so inline placeholders in either
 * AnnotatedString resolve from it.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The body of a paywall sheet: a close button, an icon, title and subtitle, the main action
 * button and a second, plain action below it.
 */
@Composable
fun coinConsumeContent(
    @DrawableRes icon: Int?,
    title: String,
    subtitle: String,
    mainAction: AnnotatedString?,
    secondAction: AnnotatedString?,
    onMainActionClick: () -> Unit,
    onSecondActionClick: () -> Unit,
    onCancelClick: () -> Unit,
    iconContent: (@Composable () -> Unit)? = null,
    inlineContent: Map<String, InlineTextContent> = emptyMap(),
) {
    // Filling the width lets the close row and the main button span the whole sheet while the
    // other children stay centred.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A full-width Box lets the close icon sit in the top-end corner without shifting the
        // centred content below it.
        Box(modifier = Modifier.fillMaxWidth()) {
            // clickAction comes before padding, so the whole 40dp square takes taps while the icon
            // itself is drawn 8dp inside it.
            Image(
                painter = painterResource(pdb.app.base.R.drawable.ic_close),
                contentDescription = "close",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(40.dp)
                    .clickAction(onCancelClick)
                    .padding(8.dp)
            )
        }
        // A supplied iconContent wins over the icon resource; with neither, nothing is drawn and
        // the title follows the close row directly.
        if (iconContent != null) {
            iconContent()
        } else if (icon != null) {
            Image(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(96.dp)
            )
        }
        // Title and subtitle are always composed, 16dp and 8dp below what comes before them.
        Text(
            text = title,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            color = colorResource(pdb.app.base.R.color.gray_01),
            modifier = Modifier.padding(top = 16.dp)
        )
        Text(
            text = subtitle,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            color = colorResource(pdb.app.base.R.color.gray_03),
            modifier = Modifier.padding(top = 8.dp)
        )
        // A null mainAction drops the button entirely, so onMainActionClick then never fires.
        if (mainAction != null) {
            Button(
                onClick = onMainActionClick,
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(pdb.app.base.R.color.gray_01)
                ),
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth()
            ) {
                // Inline placeholders inside mainAction are filled from inlineContent.
                Text(text = mainAction, fontSize = 16.sp, inlineContent = inlineContent)
            }
        }
        // The second action is tappable text rather than a button; its 24dp bottom padding gives
        // the sheet its bottom spacing, so without it the column ends at the button.
        if (secondAction != null) {
            Text(
                text = secondAction,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                inlineContent = inlineContent,
                color = colorResource(pdb.app.base.R.color.gray_01),
                modifier = Modifier
                    .padding(top = 16.dp, bottom = 24.dp)
                    .clickAction(onSecondActionClick)
            )
        }
    }
}
