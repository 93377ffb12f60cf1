/*
 * Two Compose modifiers place an indicator bar under the selected tab of a Material3 tab row. Each
 * reads the tab's left edge and width from a TabPosition and derives a target offset and width.
 * Both values are animated over 250 ms with FastOutSlowInEasing, so the bar slides when the
 * selected tab changes. The first keeps a fixed width centred in the tab; the second shrinks the
 * tab's width by a padding on each side.
 */
package unnamed

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.TabPosition
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.fixedTabIndicatorOffset(
    currentTabPosition: TabPosition,
    fixedWidth: Dp = 24.dp
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "tabIndicatorOffset"
        value = currentTabPosition
    }
) {
    val currentTabWidth = fixedWidth

    // Centres the bar in the tab. For example, a tab at left 100.dp with width 80.dp and the
    // default 24.dp width gives an offset of 100 + (80 - 24) / 2 = 128.dp.
    val indicatorOffset = currentTabPosition.left + (currentTabPosition.width - currentTabWidth) / 2
    val indicatorWidth = currentTabWidth

    // Animate the position of the indicator
    val animatedIndicatorWidth by animateDpAsState(
        targetValue = indicatorWidth,
        animationSpec = tween(250, easing = FastOutSlowInEasing),
    )
    val animatedIndicatorOffset by animateDpAsState(
        targetValue = indicatorOffset,
        animationSpec = tween(250, easing = FastOutSlowInEasing),
    )

    this
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = animatedIndicatorOffset)
        .width(animatedIndicatorWidth)
}

fun Modifier.paddingTabIndicatorOffset(
    currentTabPosition: TabPosition,
    padding: Dp
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "tabIndicatorOffset"
        value = currentTabPosition
    }
) {
    // Insets both edges by the padding. For example, a tab at left 100.dp with width 80.dp and
    // padding 8.dp gives a 64.dp bar starting at 108.dp.
    val indicatorWidth = currentTabPosition.width - padding * 2
    val indicatorOffset = currentTabPosition.left + padding


    // Animate the position of the indicator
    val animatedIndicatorWidth by animateDpAsState(
        targetValue = indicatorWidth,
        animationSpec = tween(250, easing = FastOutSlowInEasing),
    )
    val animatedIndicatorOffset by animateDpAsState(
        targetValue = indicatorOffset,
        animationSpec = tween(250, easing = FastOutSlowInEasing),
    )

    // fillMaxWidth lets the offset be measured from the row's start before the bar is sized to the
    // animated width.
    this
        .fillMaxWidth()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = animatedIndicatorOffset)
        .width(animatedIndicatorWidth)
}
