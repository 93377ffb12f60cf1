/*
 * Keeps ready-made composable lambdas as values in one object, so callers pass them in as content
 * slots instead of writing them inline. Each lambda's receiver scope decides where it can be
 * called: the title and inbox lambdas need a BoxScope because they position themselves with align,
 * the spacer needs a LazyItemScope, and the guide text needs a ColumnScope. Only the inbox lambda
 * reads state, from the inbox repository, and recomposes when that state changes.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.wording.R as WordingR

object ComposeTopBarLambdas {
  /**
   * Centers the string in the enclosing Box on both axes, with the gray_01 color and fixed type
   * metrics.
   */
  val titleLambda: @Composable BoxScope.() -> Unit =
    {
      Text(
        text = stringResource(id = WordingR.string.community),
        modifier = Modifier.align(Alignment.Center),
        style =
          TextStyle(
            color = colorResource(R.color.gray_01),
            fontSize = 16.sp,
            fontWeight = FontWeight(600),
            letterSpacing = 0.48.sp,
            textAlign = TextAlign.Center,
            lineHeight = 22.4.sp,
          ),
      )
    }

  /**
   * collectAsState is called with no initial value, which requires summaryFlow to be a StateFlow;
   * its current value is read at once. The Badge is emitted after the icon's Box, so it draws on
   * top, and both are aligned TopEnd in the caller's box.
   */
  val inboxIconLambda: @Composable BoxScope.() -> Unit =
    {
      val allNotify by
        UserContext.get().inboxRepo().summaryFlow().collectAsState()

      Box(Modifier.padding(end = 8.dp).align(Alignment.TopEnd), contentAlignment = Alignment.TopStart) {
        // ContentScale.Inside keeps the drawable at its own size or smaller inside the 44dp
        // clickable area, tinted gray_01.
        Image(
          painter = painterResource(id = pdb.app.base.R.drawable.ic_inbox),
          modifier =
            Modifier.size(44.dp).clickable {
              // Each tap calls Router.toInbox directly.
              Router.toInbox()
            },
          contentScale = ContentScale.Inside,
          contentDescription = "",
          colorFilter = ColorFilter.tint(colorResource(R.color.gray_01)),
        )
      }

      Badge(
        Modifier.align(Alignment.TopEnd),
        allNotify.allNotify(),
      )
    }

  /**
   * Emits a zero-sized Spacer, so the list item takes up no space.
   */
  val spacerLambda: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.size(0.dp))
  }

  /**
   * Renders nothing.
   */
  val previewLambda: @Composable () -> Unit = {
  }

  /**
   * Takes a ColumnScope receiver but uses no modifier specific to a column, only 8dp padding
   * around bold gray_02 text.
   */
  val guideTextLambda: @Composable ColumnScope.() -> Unit =
    {
      Text(
        text =
          stringResource(
            id = WordingR.string.onboarding_create_new_post_guide_tips,
          ),
        Modifier.padding(8.dp),
        style =
          TextStyle(
            color = colorResource(R.color.gray_02),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
          ),
      )
    }
}
