/*
 * Builds the reaction text entry: a bordered multi-line field bound to the caller's inputText
 * state, with an optional hint below it that responds to taps. Edits go through an
 * InputTextChangeHandler, which writes accepted text back into inputText and forwards it to
 * onInputChanged. The caller owns the state, and the field only reads it. The hint is shown only
 * when showTurnOffMeTime is true, and tapping it calls onRequestShowTurnOfMeTime.
 */
package unnamed

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import pdb.app.repo.profile.reaction.BasicProfile
import pdb.app.wording.R.string

@Composable
fun ReactionInputSection(
    onInputChanged: (String) -> Unit,
    showTurnOffMeTime: Boolean,
    profile: BasicProfile?,
    onRequestShowTurnOfMeTime: () -> Unit,
    inputText: MutableState<TextFieldValue>,
) {
    Column(
        modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 0.dp, bottom = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Style for the typed text. It uses the placeholder's size, spacing and line height, but a
        // different gray.
        val textStyle = TextStyle(
            color = colorResource(color.gray_02),
            fontSize = 16.sp,
            fontWeight = FontWeight(400),
            letterSpacing = 0.48.sp,
            lineHeight = 22.4.sp,
        )
        // Remembered so the same handler survives recomposition. It is rebuilt only when
        // onInputChanged changes, because inputText is not a key.
        val onInputChangeHandler = remember(onInputChanged) {
            InputTextChangeHandler(onInputChanged, inputText)
        }

        TextField(
            value = inputText.value,
            onValueChange = onInputChangeHandler,
            singleLine = false,
            textStyle = textStyle,
            placeholder = { InputPlaceholderText(profile) },
            modifier = Modifier
                .defaultMinSize(minHeight = 162.dp)
                .fillMaxWidth()
                .border(1.dp, colorResource(color.pbdgreen_04), RoundedCornerShape(16.dp)),
            shape = RoundedCornerShape(16.dp),
            keyboardOptions = KeyboardOptions(
                autoCorrect = false,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = {}),
            colors = TextFieldDefaults.colors(
                focusedTextColor = colorResource(color.gray_01),
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = colorResource(color.window_bg),
                errorContainerColor = Color.Transparent,
                cursorColor = colorResource(color.pbdgreen_04),
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
        )

        if (showTurnOffMeTime) {
            Text(
                text = buildColoredString(
                    stringResource(string.profile_reaction_turn_off_me_time_tips_v2, profile?.title ?: ""),
                    colorResource(color.sematic_link)),
                modifier = Modifier
                    .padding(top = 8.dp)
                    .clickable(onRequestShowTurnOfMeTime),
                style = TextStyle(
                    color = colorResource(color.gray_04),
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.24.sp,
                    lineHeight = 16.8.sp,
                ),
            )
        }
    }
}
