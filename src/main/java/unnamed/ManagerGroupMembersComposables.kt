/*
 * Supplies reusable composable lambdas: a transparent spacer, a centred 48dp hint row with a "tab
 * to remove" string, gray search placeholder text and icon, and a navigation-bar-height spacer.
 * Two are LazyItemScope extensions, so they can only be called as items inside a lazy list. They
 * share no state, and each reads its string, color and image resources at composition.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pdb.app.base.R
import pdb.app.wording.R as WordingR

internal object ManagerGroupMembersComposables {
    /**
     * With no size modifier the spacer measures to the parent's minimum constraints, and the
     * transparent background draws nothing.
     */
    val backgroundSpacer: @Composable () -> Unit = {
        Spacer(modifier = Modifier.background(color = Color.Transparent))
    }

    val removeTabHint: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.height(48.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // align(Center) overrides the Box's TopStart for this child, so the text sits
            // vertically centred within the 48dp height.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = stringResource(WordingR.string.tab_to_remove),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 16.8.sp,
                    fontWeight = FontWeight(400),
                    color = colorResource(R.color.gray_05),
                    letterSpacing = 0.24.sp,
                ),
            )
        }
    }

    /**
     * copy(0.5f) sets alpha, giving gray_01 at half opacity, the same tint searchIcon uses.
     */
    val searchText: @Composable () -> Unit = {
        Text(
            text = stringResource(WordingR.string.common_search_with_dot),
            style = TextStyle(
                fontSize = 17.sp,
                lineHeight = 22.1.sp,
                fontWeight = FontWeight(400),
                color = colorResource(R.color.gray_01).copy(0.5f),
                letterSpacing = 0.68.sp,
            )
        )
    }

    /**
     * Fixed at 24dp whatever the bitmap's own pixel size.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            bitmap = ImageBitmap.imageResource(R.drawable.ic_search),
            contentDescription = "search icon",
            tint = colorResource(R.color.gray_01).copy(0.5f)
        )
    }

    /**
     * navigationBarsPadding is its only modifier, so its height equals the bottom system-bar inset
     * and the last item can scroll clear of it.
     */
    val navigationSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.navigationBarsPadding())
    }
}
