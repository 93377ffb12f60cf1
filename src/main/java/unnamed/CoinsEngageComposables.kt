/*
 * Keeps Compose slot contents as ready-made lambdas, so hosting screens can pass them as content
 * parameters without rebuilding them. Each lambda has a receiver scope, so it can only be invoked
 * where that scope exists: the row pieces inside a Row, one inside AnimatedContent, and the
 * spacers inside lazy list items. Colors, icons and text are read from resources each time the
 * lambda composes.
 */
package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.wording.R as WordingR

object CoinsEngageComposables {
    /** An empty slot (no file holds the placeholder it drew; nothing reads this lambda). */
    val lambda1: @Composable () -> Unit = {
        Spacer(Modifier)
    }

    /**
     * The icon has an empty content description. Its 14 dp vertical padding adds 28 dp to the
     * icon's height inside the Row.
     */
    val lambda2: @Composable RowScope.() -> Unit = {
        val vector = ImageVector.vectorResource(R.drawable.ic_link_new)
        Icon(
            vector,
            "",
            Modifier
                .align(Alignment.CenterVertically)
                .padding(vertical = 14.dp),
            colorResource(R.color.gray_02)
        )
    }

    /**
     * The two weight(1f) spacers split the Row's leftover width into equal halves, which centers
     * the icon and label between them. The label is the share-to-others string plus a fixed
     * suffix.
     */
    val lambda3: @Composable RowScope.() -> Unit = {
        Spacer(Modifier.weight(1f))
        val vector = ImageVector.vectorResource(R.drawable.ic_share_to)
        Icon(
            vector,
            "",
            Modifier.align(Alignment.CenterVertically),
            colorResource(R.color.gray_02)
        )
        Text(
            stringResource(WordingR.string.share_to_others_app) + " \uD83E\uDD29",
            Modifier
                .align(Alignment.CenterVertically)
                .padding(horizontal = 8.dp),
            style = TextStyle(
                color = colorResource(R.color.gray_02),
                fontSize = 14.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.42.sp,
                lineHeight = 19.6.sp
            )
        )
        Spacer(Modifier.weight(1f))
    }

    /**
     * With no size modifier, this transparent spacer takes its minimum constraints and draws
     * nothing visible.
     */
    val lambda4: @Composable () -> Unit = {
        Spacer(Modifier.background(Color.Transparent))
    }

    /**
     * Content for AnimatedContent keyed by an Int. Each new target is shown through
     * ColorUtils2.formatNumber in orange, at 32 sp and semibold.
     */
    val lambda5: @Composable AnimatedContentScope.(target: Int) -> Unit = { target ->
        Text(
            text = ColorUtils2.formatNumber(target),
            color = colorResource(R.color.orange_04),
            fontSize = 32.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * Leaves a 16 dp square gap as a lazy list item.
     */
    val lambda6: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.size(16.dp)
        )
    }

    val lambda7: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.size(16.dp)
        )
    }

    /**
     * Leaves an 83 dp square gap, larger than the 16 dp item spacers above it.
     */
    val lambda8: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.size(83.dp)
        )
    }
}
