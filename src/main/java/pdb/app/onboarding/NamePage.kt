/*
 * Onboarding screen where the user types a name into a centered text field that is focused, with
 * the keyboard shown, shortly after the screen appears. Each edit is checked against a pattern
 * allowing letters, digits, whitespace, hyphens and underscores. Accepted edits are stored locally
 * and passed to viewModel.updateName. An edit containing a newline instead submits the current
 * text through viewModel.setName. Rule text appears below the field when nameState reports an
 * error or this screen rejected an edit. The top-level helpers read and write the value held in a
 * MutableState.
 */
package pdb.app.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import pdb.app.base.R.color
import pdb.app.wording.R.string
import unnamed.Analytics2
import unnamed.NameState
import unnamed.OnboardingUIState
import unnamed.appTextSelectionColors

@Composable
fun NamePage(
    viewModel: OnboardingViewModel,
    uiState: OnboardingUIState,
    nameState: NameState
) {

    // Remembered so the same requester stays attached to the field through the focusRequester
    // modifier across recompositions.
    val focusRequester = remember { FocusRequester() }
    val softKeyboard = LocalSoftwareKeyboardController.current
    // Keyed on Unit, so it runs once when the page enters composition: it waits 100 ms, then
    // focuses the field and shows the keyboard; when no keyboard controller is available, only
    // focus is requested.
    LaunchedEffect(Unit) {
        delay(100)
        focusRequester.requestFocus()
        softKeyboard?.show()
    }
    // Anchored at both ends with *, so the empty string matches; "Ann-Lee_2" passes, "Ann!" fails.
    val nameRegex = remember {
        Regex("^[a-zA-Z0-9\\s\\-_]*$")
    }
    // Nothing in this file sets this back to false, so the rule text stays visible after the first
    // rejected edit.
    var localShowError by remember {
        mutableStateOf(false)
    }
    // Guards the analytics event so it is logged at most once while this state is remembered.
    var hasInput by remember { mutableStateOf(false) }
    // Seeded from nameState.name() only on first composition; later changes to nameState do not
    // replace the text.
    var text by remember {
        mutableStateOf(
            TextFieldValue(
                nameState.name()
            )
        )
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        TextField(
            value = text,
            onValueChange = { newValue ->
                // A newline anywhere submits the current name instead of editing it
                if (newValue.text.contains('\n')) {
                    // Tests the previous text, not newValue, so the newline is never stored; "Bo"
                    // plus Enter calls setName("Bo"), while a blank or whitespace-only name
                    // submits nothing.
                    if (text.text.trim()
                            .isNotEmpty()
                    ) {
                        viewModel.setName(text.text)
                    }
                } else if (newValue.text.matches(nameRegex)) {
                    text = newValue
                    viewModel.updateName(text.text)
                } else if (newValue.text.isNotEmpty()) {
                    // A rejected value keeps the previous text; since the empty string matches the
                    // pattern, any value reaching here is non-empty.
                    localShowError = true
                }
                if (!hasInput) {
                    // Runs after every branch, so a rejected or newline-bearing value that is not
                    // blank, such as "!", also triggers the event.
                    if (newValue.text.trim()
                            .isNotEmpty()
                    ) {
                        hasInput = true
                        Analytics2.logEvent("onboardingNameInput_v3")
                    }
                }
            },
            modifier = Modifier
                .requiredSizeIn(minWidth = 150.dp)
                .padding(start = 48.dp, top = 24.dp, end = 48.dp)
                .align(Alignment.CenterHorizontally)
                .focusRequester(focusRequester),
            textStyle = TextStyle(
                color = colorResource(color.gray_02),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            ),
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.colors(
                focusedTextColor = colorResource(color.gray_02),
                focusedContainerColor = colorResource(color.bg_03),
                unfocusedContainerColor = colorResource(color.bg_03),
                cursorColor = colorResource(color.pbdgreen_04),
                selectionColors = appTextSelectionColors(),
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )

        // Either source alone shows the rules.
        if (nameState.showError() || localShowError) {
            Text(
                text = buildAnnotatedString {
                    // The two rule strings are joined with a line break into one text block.
                    append(stringResource(string.username_rule_one))
                    append("\n")
                    append(stringResource(string.username_rule_two))
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                color = colorResource(color.gray_03),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}

/**
 * Returns the value currently held by state.
 */
fun getTextFieldValue(
    state: MutableState<TextFieldValue>
) = state.value

fun setTextFieldValue(
    state: MutableState<TextFieldValue>,
    value: TextFieldValue
) {
    state.value = value
}

/**
 * Returns the flag currently held by state.
 */
fun isShowError(state: MutableState<Boolean>) = state.value

fun setShowError(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}
