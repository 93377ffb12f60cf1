/*
 * Shows a rounded dialog with a search field above either a retry button or the full, scrollable
 * type list, and passes each keystroke, picked type, retry and dismissal to the caller. The field
 * only reports its text and never filters the list itself, so what appears below it changes only
 * when the caller composes this again with a new type list.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import pdb.app.repo.Personality
import pdb.app.personality.AllPersonalityTypes
import pdb.app.personality.api.Types

/**
 * A dialog to pick another personality type: a search field over all type systems. An empty list
 * offers a retry.
 */
@Composable
fun TypesPicker(
    type: List<Types>,
    onClickTypeItem: (Personality) -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    onSearch: (query: String, temporary: Boolean) -> Unit,
) {
    // Dismissing only calls onDismiss; the dialog closes only once the caller stops composing it.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 560.dp)
                .background(colorResource(pdb.app.base.R.color.content_bg), RoundedCornerShape(16.dp))
                .padding(16.dp)
        ) {
            // The query lives in the dialog's composition, so it starts empty each time the dialog
            // is shown again.
            var query by remember { mutableStateOf("") }
            // Every change is sent with temporary set to true; nothing here sends false.
            OutlinedTextField(
                value = query,
                onValueChange = {
                    query = it
                    onSearch(it, true)
                },
                singleLine = true,
                placeholder = { Text(stringResource(pdb.app.wording.R.string.search)) },
                modifier = Modifier.fillMaxWidth(),
            )
            // Any empty list shows only the retry button, including one the caller passes after a
            // search.
            if (type.isEmpty()) {
                TextButton(onClick = onRetry) { Text(stringResource(pdb.app.wording.R.string.retry)) }
            } else {
                // With the 560dp height cap on the outer column, long lists scroll inside the
                // dialog.
                Column(modifier = Modifier.padding(top = 12.dp).verticalScroll(rememberScrollState())) {
                    AllPersonalityTypes(types = type, onClick = onClickTypeItem)
                }
            }
        }
    }
}
