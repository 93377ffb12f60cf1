/*
 * Shows the reaction input's placeholder by formatting the profile title into a string resource
 * and drawing it in gray at 16sp.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import pdb.app.repo.profile.reaction.BasicProfile
import pdb.app.wording.R.string

@Composable
fun InputPlaceholderText(profile: BasicProfile?) {
    Text(
        text = stringResource(
            string.profile_reaction_input_placeholder_v2,
            profile?.title ?: "",
        ),
        style = TextStyle(
            color = colorResource(color.gray_04),
            fontSize = 16.sp,
            fontWeight = FontWeight(400),
            letterSpacing = 0.48.sp,
            lineHeight = 22.4.sp,
        ),
    )
}
