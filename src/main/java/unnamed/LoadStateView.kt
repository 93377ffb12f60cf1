/*
 * Turns a LoadState into placeholder content. LOADING gives a 32dp green spinner, and ERROR or
 * EMPTY a 14sp gray line from the wording resources. Each sits centered in the caller's modifier
 * padded by 24dp. Every other state emits nothing, so the modifier goes unused then.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows a spinner while loading and a short line when the load failed or found nothing; nothing
 * in the other states.
 */
@Composable
fun LoadStateView(modifier: Modifier = Modifier, state: LoadState) {
    when (state) {
        LoadState.LOADING -> Box(modifier.padding(24.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                color = colorResource(pdb.app.base.R.color.pbdgreen_04)
            )
        }
        // One branch serves both states; only the string resource differs, picked by testing for
        // ERROR.
        LoadState.ERROR, LoadState.EMPTY -> Box(modifier.padding(24.dp), contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(if (state == LoadState.ERROR) pdb.app.wording.R.string.common_error_state else pdb.app.wording.R.string.common_empty_desc),
                fontSize = 14.sp,
                color = colorResource(pdb.app.base.R.color.gray_04)
            )
        }
        else -> Unit
    }
}
