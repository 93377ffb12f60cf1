/*
 * Draws one rounded segment per item across the full width, with a fractional progress value
 * filling segments in order: fully active ones, one partly filled, then inactive ones. Gap and
 * height are in pixels.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import pdb.app.base.R
import kotlin.math.max

abstract class StoryIndicator {
	companion object {
		@Composable
		fun storyIndicator(
			modifier: Modifier = Modifier,
			progress: Float,
			itemCount: Int,
			itemGap: Int = DpConverter.toPx(4),
			indicatorHeight: Int = DpConverter.toPx(2),
			activeColor: Color = colorResource(R.color.gray_02),
			inactiveColor: Color = colorResource(R.color.bg_03),
		) {
			Box(
				modifier = modifier,
			) {
				Box(
					Modifier
						.fillMaxWidth()
						.drawWithContent {
							drawContent()
							// Guards the division below against zero items.
							if (itemCount <= 0) {
								return@drawWithContent
							}

							// Gaps sit only between segments; e.g. width 300, 3 items, gap 4: (300
							// - 8) / 3 ≈ 97.33 px each.
							val rawWidth = (size.width - (itemGap * max(0, itemCount - 1))) / itemCount
							val cornerRadius = indicatorHeight / 2f

							var left = 0f
							val top = 0f

							for (i in 0 until itemCount) {
								// Progress is counted in items: with progress 1.5, segment 0 gets
								// 1.5 (active), segment 1 gets 0.5 (half filled), segment 2 gets
								// -0.5 (inactive).
								val indicateProgress = progress - i

								drawRoundRect(
									color = if (indicateProgress > 1f) {
										activeColor
									} else {
										inactiveColor
									},
									topLeft = Offset(left, top),
									size = Size(rawWidth, indicatorHeight.toFloat()),
									cornerRadius = CornerRadius(cornerRadius, cornerRadius),
								)

								// At exactly 1 the inactive base is drawn, then fully covered by
								// this fill.
								if (indicateProgress in 0f..1f) {
									drawRoundRect(
										color = activeColor,
										topLeft = Offset(left, top),
										size = Size(rawWidth * indicateProgress, indicatorHeight.toFloat()),
										cornerRadius = CornerRadius(cornerRadius, cornerRadius),
									)
								}

								left += rawWidth + itemGap
							}
						},
				)
			}
		}
	}

}
