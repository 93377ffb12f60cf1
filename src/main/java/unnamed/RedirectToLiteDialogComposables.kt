/*
 * Supplies the row content for a redirect button: a full-width, centered label taken from a string
 * resource and drawn in a shared 17sp semibold style.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import pdb.app.wording.R

internal object RedirectToLiteDialogComposables {
    /**
     * Built by lazy on first access and then reused, so recomposing the label does not create a
     * new TextStyle each time.
     */
    private val redirectButtonText by lazy {
        TextStyle(
            fontSize = 17.sp,
            lineHeight = 22.sp,
            fontWeight = FontWeight(600),
            color = Color(0xFFFFFFFF),
            textAlign = TextAlign.Center
        )
    }

    /**
     * Needs a RowScope receiver, so it fits only a Row-based content slot, such as a button's.
     */
    val redirectButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.redirect_donwload_pdb_btn),
            modifier = Modifier.fillMaxWidth(),
            style = redirectButtonText
        )
    }
}
