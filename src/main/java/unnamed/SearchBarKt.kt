/*
 * Renders a search row: a rounded text field with no indicator line, a leading search icon, a
 * placeholder hint, a clear button shown only while text is present, and an optional cancel label
 * beside it. The text lives only in this composable's remembered state, and the caller never
 * passes it in. Every edit, including clearing, reaches the caller as a plain string through
 * onTextChanged. Tapping cancel only calls onCancel and does not reset the text.
 */
package unnamed

import androidx.compose.CusTextField
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pdb.app.base.R
import pdb.app.wording.R.string

/**
 * The default hint is read from string resources while composing. When showCancel is false the
 * cancel label is left out, so the weighted field fills the whole row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchBar(
    modifier: Modifier = Modifier,
    hint: String = stringResource(string.common_search_with_dot),
    showCancel: Boolean = true,
    onTextChanged: (String) -> Unit,
    onCancel: () -> Unit,
) {
    // Remembering the value keeps it across recompositions, but it resets once this composable
    // leaves composition. TextFieldValue is used rather than String so the cursor and selection
    // carry over between edits.
    var searchText by remember { mutableStateOf(TextFieldValue("")) }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The field's value comes only from searchText, so onValueChange must write the new value
        // back before passing the text on. Without that write, typed characters would not show.
        CusTextField(
            value = searchText,
            onValueChange = { searchText = it; onTextChanged(it.text) },
            Modifier
                .weight(1f)
                .defaultMinSize(minHeight = 38.dp),
            cursorBrush = SolidColor(colorResource(R.color.pbdgreen_04)),
            textStyle = LocalTextStyle.current.copy(
                color = colorResource(R.color.gray_02), fontSize = 17.sp
            ),
            placeholder = {
                Text(
                    text = hint,
                    style = TextStyle(
                        color = colorResource(R.color.gray_01).copy(alpha = 0.5f),
                        fontSize = 17.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.68.sp,
                        lineHeight = 22.1.sp,
                    )
                )
            },
            leadingIcon = SearchBarComposables.searchIconLambda,
            trailingIcon = {
                if (searchText.text.isNotEmpty()) {
                    // The clear button exists only while the text is non-empty. Tapping it
                    // replaces the state, which also resets the cursor, and reports an empty
                    // string. The caller sees the same result as when the user deletes every
                    // character.
                    Box(Modifier.clickable {
                        searchText = TextFieldValue("")
                        onTextChanged("")
                    }) {
                        Icon(
                            bitmap = ImageBitmap.imageResource(R.drawable.ic_filled_close),
                            contentDescription = "search icon",
                            modifier = Modifier.size(16.dp),
                            tint = colorResource(R.color.gray_04),
                        )
                    }
                }
            },
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.colors(
                focusedTextColor = colorResource(R.color.gray_02),
                focusedContainerColor = colorResource(R.color.sematic_search),
                unfocusedContainerColor = colorResource(R.color.sematic_search),
                cursorColor = colorResource(R.color.pbdgreen_04),
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            ),
        )
        // The row aligns its children to the top, but this label centres itself vertically. It
        // stays level with the field's middle when the field grows past its 38dp minimum height.
        if (showCancel)
            Text(
                text = stringResource(string.common_cancel),
                modifier = Modifier.clickable(onClick = onCancel).align(Alignment.CenterVertically),
                style = TextStyle(
                    color = colorResource(R.color.pbdgreen_04),
                    fontSize = 17.sp,
                    fontWeight = FontWeight(400),
                    lineHeight = 22.sp,
                    textAlign = TextAlign.Right,
                )
            )
    }
}
