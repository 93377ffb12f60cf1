/*
 * Renders the birth-date step of onboarding as a month field (up to two digits) and a year field
 * (up to four digits), with a fixed example hint and a notice string below them. Both values and
 * both focus requesters live in BirthState, and every accepted edit is forwarded to
 * viewModel.updateBirth rather than stored locally, so the fields show whatever the state holds on
 * the next recomposition. Focus moves from month to year when the month reaches two digits or Done
 * is pressed. The year field's Done marks the date complete only after viewModel.isValidBirth
 * accepts both values. Two LaunchedEffects request focus: one once when the page first composes,
 * and one whenever both fields are empty.
 */
@file:JvmName("OnboardingActivityKt")

package pdb.app.onboarding

import android.text.TextUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.BirthState
import unnamed.OnboardingUIState

// Birth-date page: a two-digit month field and a four-digit year field with focus
// moving between them, and hint texts under them.
@Composable
fun BirthPage(viewModel: OnboardingViewModel, uiState: OnboardingUIState, birthState: BirthState) {
    // Can be null when no software keyboard controller is available, so it is only used through a
    // safe call below.
    val keyboardController = LocalSoftwareKeyboardController.current
    
    // Automatically focus first field when page loads
    LaunchedEffect(Unit) {
        // The short pause gives the first layout pass time to attach firstFocus to its TextField,
        // and runCatching absorbs the IllegalStateException that requestFocus throws if the
        // requester is still unattached.
        delay(100)
        runCatching { birthState.firstFocus.requestFocus() }
        // The keyboard is shown only after focus is requested, so typing goes straight into the
        // month field.
        keyboardController?.show()
    }
    
    // The column aligns children to the start, so the Row and both Text lines each override this
    // with CenterHorizontally to stay centred.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            TextField(
                value = birthState.firstValue,
                onValueChange = {
                    if (it.length <= 2 && TextUtils.isDigitsOnly(it)) {
                        // The year is passed as null, and complete is true exactly when the month
                        // has two digits, e.g. "1" gives false and "10" gives true.
                        viewModel.updateBirth(first = it, second = null, complete = (it.length == 2))
                        if (it.length == 2) {
                            // Typing the second month digit moves the cursor to the year field
                            // without the user pressing Done.
                            runCatching { birthState.secondFocus.requestFocus() }
                        }
                    }
                },
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .requiredSize(width = 64.dp, height = 58.dp)
                    .focusRequester(birthState.firstFocus),
                textStyle = TextStyle(color = colorResource(id = R.color.gray_02),
                    fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center
                ),
                placeholder = { Text(text = "MM") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    // Moving to the next field
                    onDone = { runCatching { birthState.secondFocus.requestFocus() } }
                ),
                shape = RoundedCornerShape(12.dp),
                colors =  TextFieldDefaults.colors(
                    focusedTextColor = colorResource(id = R.color.gray_02),
                    focusedContainerColor = colorResource(id = R.color.bg_03),
                    unfocusedContainerColor = colorResource(id = R.color.bg_03),
                    cursorColor = colorResource(id = R.color.pbdgreen_04),
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                )
            )

            // Unlike the month field, requiredSize comes before padding here, so the 4 dp on each
            // side is taken from inside the 96 dp box rather than added around it.
            TextField(
                value = birthState.secondValue,
                onValueChange = {
                    if (it.length <= 4 && TextUtils.isDigitsOnly(it)) {
                        // Year edits always send complete = false. Completion comes only from the
                        // Done action below, after validation, e.g. "20101" is rejected by the
                        // length check and "2010" is stored but not yet complete.
                        viewModel.updateBirth(first = null, second = it, complete = false)
                    }
                },
                modifier = Modifier
                    .requiredSize(width = 96.dp, height = 58.dp)
                    .padding(horizontal = 4.dp)
                    .focusRequester(birthState.secondFocus),
                textStyle = TextStyle(color = colorResource(id = R.color.gray_02),
                    fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center
                ),
                placeholder = { Text(text = "YYYY") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    // Submit the date when it is valid
                    onDone = {
                        if (viewModel.isValidBirth(birthState.firstValue, birthState.secondValue)) {
                            // Both current values are resent with complete = true. If isValidBirth
                            // rejects them, Done does nothing and the entered text stays as it is.
                            viewModel.updateBirth(
                                first = birthState.firstValue, second = birthState.secondValue, complete = true
                            )
                        }
                    }
                ),
                shape = RoundedCornerShape(12.dp),
                colors =  TextFieldDefaults.colors(
                    focusedTextColor = colorResource(id = R.color.gray_02),
                    focusedContainerColor = colorResource(id = R.color.bg_03),
                    unfocusedContainerColor = colorResource(id = R.color.bg_03),
                    cursorColor = colorResource(id = R.color.pbdgreen_04),
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                )
            )
        }

        // Static format hint; it is not localised, unlike the notice below it.
        Text(
            modifier = Modifier
                .wrapContentWidth().align(Alignment.CenterHorizontally)
                .padding(vertical = 16.dp),
            text = "e.g. 10/2010",
            color = colorResource(id = R.color.gray_04),
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
        )
        Text(
            modifier = Modifier.wrapContentWidth().align(Alignment.CenterHorizontally),
            text = stringResource(id = WordingR.string.it_can_not_changed_later),
            color = colorResource(id = R.color.pbdgreen_04),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
        
        // When both fields are empty, focus the field the state points at
        LaunchedEffect(birthState.firstValue, birthState.secondValue) {
            // requestFocus can throw if a requester is not attached, so the whole check is wrapped
            // to keep the effect from failing.
            runCatching { 
                // The effect is keyed on both values, so it restarts after every edit but only
                // acts once both fields have been cleared. For example, deleting "10" and "2010"
                // down to empty triggers it. isYearFocused then decides whether the year or the
                // month field receives focus.
                if (birthState.firstValue.isEmpty() && birthState.secondValue.isEmpty()) {
                    if (birthState.isYearFocused()) {
                        birthState.secondFocus.requestFocus()
                    } else {
                        birthState.firstFocus.requestFocus()
                    }
                }
            }
        }
    }
}
