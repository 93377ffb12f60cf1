package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.wording.R

// The purchase item cell: a row with a title line, an optional discount badge, a label,
// and a bordered checkbox.
@Composable
fun PurchaseItemCell(
    modifier: Modifier,
    item: vr4,
    isActive: Boolean,
    onCheckedChanged: (Boolean) -> Unit
) {
    val ColorsLocal = ThemeLocals2.getColorsLocal()
    val colors = ColorsLocal.current

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives this column the width left after the checkbox and the 16dp gap, so long
        // text wraps instead of pushing the checkbox out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .wrapContentHeight(
                        alignment = Alignment.CenterVertically,
                        unbounded = false
                    ),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                val count = item.getStats().tokens
                // Any count above 1 takes the plural string, so 0, 1 and negative counts all use
                // the singular form. The count is passed as text, not a number.
                val countText = if (count > 1) {
                    stringResource(R.string.subconscious_x_questions, count.toString())
                } else {
                    stringResource(R.string.subconscious_x_question, count.toString())
                }

                Text(
                    text = countText,
                    style = TextStyle(
                        color = if (isActive) colors.getPrimaryTextColor() else colors.getHintTextColor(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp
                    )
                )

                val discount = item.getDiscount()
                // The badge appears for any non-null discount, zero included. Only null hides it.
                if (discount != null) {
                    // toInt() drops any fractional part, so a discount of 12.9 would show as 12.
                    val discountText = stringResource(R.string.billing_plan_off, discount.toInt())
                    // When the item is inactive, the whole badge, background included, is drawn at
                    // half opacity to match the hint-colored text.
                    Text(
                        text = discountText,
                        modifier = Modifier
                            .alpha(if (isActive) 1f else 0.5f)
                            .background(
                                color = Color(4294967295),
                                shape = RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 4.dp, vertical = 2.5.dp),
                        style = TextStyle(
                            color = Color(4278190080),
                            fontSize = 10.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.3.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 14.sp
                        )
                    )
                }
            }

            // A null label falls back to the fixed text "unknown", which is not taken from string
            // resources.
            val label = item.getLabel() ?: "unknown"
            Text(
                text = label,
                style = TextStyle(
                    color = if (isActive) colors.getPrimaryTextColor() else colors.getHintTextColor(),
                    fontSize = 10.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.3.sp,
                    lineHeight = 14.sp
                )
            )
        }

        // The checkbox is centered vertically, even though the outer row aligns its children to
        // the top.
        Box(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            contentAlignment = Alignment.TopStart
        ) {
            // The checked state comes only from isActive. The caller must change isActive in
            // onCheckedChanged, or a tap leaves the box unchanged.
            CheckBoxWidgets.CheckBoxWithBorder(
                isChecked = isActive,
                backgroundColor = colors.getBgColor(),
                checkColor = colors.getPrimaryTextColor(),
                borderColor = colors.getNoActiveColor(),
                onCheckedChanged = onCheckedChanged,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}
