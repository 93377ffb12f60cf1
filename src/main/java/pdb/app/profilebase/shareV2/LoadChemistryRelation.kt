/*
 * Reads origin and target type/id pairs from a URL's query string, blanks the share container's
 * sticker, asks the chemistry API for their relation, then pairs origin functions with target
 * functions and shows them in a sticker. A missing target type or id ends the call before anything
 * is blanked or fetched.
 */
package pdb.app.profilebase.shareV2

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pdb.app.common.UserContext
import pdb.app.repo.chemistry.ChemistryBody
import pdb.app.repo.chemistry.Source
import unnamed.ChemistryIGSticker
import unnamed.CompatibilityApi
import unnamed.FunctionPair
import unnamed.RepositoryExecutor
import unnamed.showError

suspend inline fun ShareToSheet.loadChemistryInfo(url: String) {
    val uri = Uri.parse(url)
    val fromType = uri.getQueryParameter("from_type")
    val fromId = uri.getQueryParameter("from_id")
    val toType = uri.getQueryParameter("to_type") ?: return
    val toId = uri.getQueryParameter("to_id") ?: return
    (view as ShareContainer).stickerView.setContent {
        // An empty box clears any earlier sticker while the request runs.
        Box {}
    }
    val body = ChemistryBody(
        Source(
            fromType ?: "user",
            fromId ?: UserContext.currentUserId()
        ),
        Source(
            toType,
            toId
        )
    )
    val result = RepositoryExecutor.execute(
        CompatibilityApi::class.java
    ) {
        it.getChemistryRelation(body)
    }
    // Any error is shown first; missing data then ends quietly.
    result.error.showError()
    val value = result.data ?: return
    // The second character of each function string is its i/e marker.
    val functions = value.from.functionList.slice(0..3).map { function ->
        val api = function.function[1]
        // Pair each function with the target's function of the opposite i/e orientation
        val reversed = value.target.functionList.first {
            if (api == 'i') {
                // The replace swaps every such character, e.g. "Xi" looks for "Xe".
                it.function == function.function.replace(api, 'e')
            } else {
                it.function == function.function.replace(api, 'i')
            }
        }
        val alpha = arrayOf(1f, 0.7f, 0.4f, 0.2f)
        // The index picks a shade cyclically: index 5 gives alpha[1], 0.7f.
        val originAlpha = alpha[function.index % 4]
        val targetAlpha = alpha[reversed.index % 4]
        FunctionPair(
            function,
            reversed,
            api,
            originAlpha,
            targetAlpha
        )
    }
    (view as ShareContainer).stickerView.setContent {
        Box(
            Modifier.padding(top = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            ChemistryIGSticker(value, functions)
        }
    }

}
