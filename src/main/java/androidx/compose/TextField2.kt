/*
 * Builds a multi-line variant on the same pairing of BasicTextField and DecorationBox, with one
 * remembered interaction source shared between them. The decoration gets zero content padding and
 * is always told the field is enabled. innerModifier lands on a Box wrapped around the editable
 * text, so it sizes or pads only the text and not the container. Whether the decoration treats the
 * field as single-line follows from maxLines alone.
 */
package androidx.compose

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * A multi-line filled text field (up to maxLines) without material's inner padding;
 * innerModifier is applied to the editable text inside the decoration.
 * (The app's own field, kept in the package its callers import it from.)
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TextField2(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = LocalTextStyle.current,
    placeholder: @Composable (() -> Unit)? = null,
    maxLines: Int = Int.MAX_VALUE,
    colors: TextFieldColors = TextFieldDefaults.colors(),
    innerModifier: Modifier = Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // As in the compact field, an unspecified style color falls back to colors.focusedTextColor in
    // every focus state.
    val textColor = textStyle.color.takeOrElse { colors.focusedTextColor }
    // maxLines caps the lines the field shows. With maxLines 1 the decoration gets singleLine
    // true; with 3 or the default Int.MAX_VALUE it gets false. The cursor always uses
    // colors.cursorColor.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = textStyle.copy(color = textColor),
        cursorBrush = SolidColor(colors.cursorColor),
        maxLines = maxLines,
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            TextFieldDefaults.DecorationBox(
                value = value.text,
                innerTextField = { Box(innerModifier) { innerTextField() } },
                enabled = true,
                singleLine = maxLines == 1,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                placeholder = placeholder,
                colors = colors,
                contentPadding = PaddingValues(0.dp),
            )
        },
    )
}
