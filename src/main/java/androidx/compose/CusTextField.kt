/*
 * Builds a text field from BasicTextField, which does the editing, and material3's DecorationBox,
 * which draws the filled container, placeholder, icons and padding around it. Both get the same
 * interaction source and the same TextFieldColors, so the decoration reacts to focus and presses
 * in the inner field. Colors the caller leaves open come from colors: the text color when the
 * style has none, and the cursor when cursorBrush is null. Neither part applies a visual
 * transformation, so the decoration judges emptiness on the same text the field shows.
 */
package androidx.compose

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * A single-line filled text field like material3's TextField, but with a compact inner padding
 * (so it fits a 38dp row) and a cursor brush of the caller's choice.
 * (The app's own field, kept in the package its callers import it from.)
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CusTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    cursorBrush: Brush? = null,
    textStyle: TextStyle = LocalTextStyle.current,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    shape: Shape = TextFieldDefaults.shape,
    colors: TextFieldColors = TextFieldDefaults.colors(),
    contentPadding: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
) {
    // Remembered so one source survives recomposition. The field emits its focus and press
    // interactions into it, and the decoration collects them from it.
    val interactionSource = remember { MutableInteractionSource() }
    // A style color of Color.Unspecified becomes colors.focusedTextColor, which is then used
    // whether or not the field has focus.
    val textColor = textStyle.color.takeOrElse { colors.focusedTextColor }
    // With the default 8dp vertical padding, a 38dp row leaves 22dp of height for the line of
    // text.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        singleLine = singleLine,
        textStyle = textStyle.copy(color = textColor),
        cursorBrush = cursorBrush ?: SolidColor(colors.cursorColor),
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            TextFieldDefaults.DecorationBox(
                value = value.text,
                innerTextField = innerTextField,
                enabled = enabled,
                singleLine = singleLine,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                placeholder = placeholder,
                leadingIcon = leadingIcon,
                trailingIcon = trailingIcon,
                shape = shape,
                colors = colors,
                contentPadding = contentPadding,
            )
        },
    )
}
