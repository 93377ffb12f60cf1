/*
 * Shows a footer below a list: a spinner while loading, an empty-state view with an action button
 * when empty, and nothing otherwise. The empty branch hosts a classic Android View through
 * AndroidView, and its button opens the hybrid bubble page.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.Center
import androidx.compose.ui.Alignment.Companion.TopCenter
import androidx.compose.ui.Alignment.Companion.TopStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import pdb.app.base.R
import pdb.app.base.wigets.EmptyView
import pdb.app.common.web.PDBHybirdActivity
import pdb.app.wording.R.string
import unnamed.LoadState.EMPTY
import unnamed.LoadState.LOADING

@Composable
fun StateFooter(state: LoadState?){
    // requiredSizeIn enforces a 184dp minimum height even when the parent allows less, so the
    // empty view has room.
    Box(modifier = Modifier
        .fillMaxWidth()
        .requiredSizeIn(minHeight = 184.dp), contentAlignment = TopStart) {
        // A null state, or any state other than LOADING and EMPTY, draws nothing but keeps the
        // reserved height.
        when (state) {
            LOADING ->  CpLoadingView(
                Modifier
                    .padding(vertical = 16.dp)
                    .align(TopCenter),
                colorResource(id = R.color.gray_02))


            EMPTY ->  Box(modifier = Modifier.fillMaxSize(),contentAlignment = TopStart) {
                AndroidView(
                    factory = { context ->
                        EmptyView(context).apply {
                            img.setSize(DensityUtils.dpToPx(240), DensityUtils.dpToPx(140))
                            img.setImageResource(R.drawable.img_plant_empty)
                            setText(context.getString(string.chat_empty_state_desc))
                            showAction(context.getString(string.chat_empty_state_action)).setOnClickListener{
                                openHybridPage(context, it)
                            }

                        }
                    },
                    modifier = Modifier.align(Center)
                )
            }
            else -> {}
        }
    }
}

/**
 * Only the context is used, and the clicked view is ignored.
 */
private fun openHybridPage(context: Context, view: View) {
    PDBHybirdActivity.launchBubble(context)
}
