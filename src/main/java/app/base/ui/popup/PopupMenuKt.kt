/*
 * Shows a list of menu items in two forms: a Compose card of full-width buttons, and a View-based
 * vertical LinearLayout of text rows. Both read the same item fields for text, text size, icon and
 * divider height, and fall back to the gray_01 color when an item gives none. The Compose form
 * passes the tapped item to its callback. The View form gives every row the item's id and one
 * shared listener, so the listener tells rows apart by view id.
 */
package app.base.ui.popup

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView

import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.pxToDp
import unnamed.screenWidth
import unnamed.toComposeColor
import unnamed.toTextUnit

@Composable
fun PopupMenuCP(
    menus: List<MenuPopup.MenuItem>,
    iconAtRight: Boolean = false,
    onClick: (MenuPopup.MenuItem) -> Unit
) {
    // The card takes 70% of the width it is given, and its rows stretch to fill that.
    Card(
        shape = RoundedCornerShape(16.dp),
        modifier = Modifier.fillMaxWidth(0.7f),
        colors = CardDefaults.cardColors(containerColor = colorResource(R.color.content_bg)),
        elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
    ) {
        menus.forEach {
            // The button's container is transparent, so each row shows the card's content_bg color
            // instead of the default button fill.
            Button(
                onClick = { onClick(it) },
                modifier = Modifier
                    .fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // The icon is placed before the text only when iconAtRight is false, and the check
                // at 82 needs the opposite flag, so an item's icon is drawn once, on one side.
                if (!iconAtRight && it.icon != null) {
                    Icon(
                        painter = painterResource(id = it.icon),
                        contentDescription = "",
                        modifier = Modifier.align(Alignment.CenterVertically),
                        tint = it.color?.toComposeColor() ?: colorResource(R.color.gray_01)
                    )
                }

                // The weight of 1f gives the text all the space the icons leave, which pushes a
                // right-side icon to the row's end edge.
                Text(
                    text = it.text,
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .weight(1f)
                        .align(Alignment.CenterVertically),
                    color = it.color?.toComposeColor() ?: colorResource(R.color.gray_01),
                    fontSize = it.textSize.toTextUnit(),
                    textAlign = TextAlign.Start
                )

                if (iconAtRight && it.icon != null) {
                    Icon(
                        painter = painterResource(id = it.icon),
                        contentDescription = "",
                        modifier = Modifier.align(Alignment.CenterVertically),
                        tint = it.color?.toComposeColor() ?: colorResource(R.color.gray_01)
                    )
                }
            }
            // A dividerHeight of zero or less draws no divider, and the divider comes after the
            // item's button.
            if (it.dividerHeight > 0) {
                // divider height is given in pixels
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(it.dividerHeight.pxToDp())
                        .background(colorResource(id = R.color.bg_01))
                )
            }
        }
    }
}

fun List<MenuPopup.MenuItem>.buildMenuLayout(
    context: Context,
    containerWidth: Int?,
    onClick: View.OnClickListener
): LinearLayout {
    val paddingHor = 16.dpToPx(context)
    val paddingVer = 12.dpToPx(context)
    // 254 of a 375 wide design scaled to the screen, but at least 254dp
    val width = containerWidth
        ?: maxOf(
            ((screenWidth * 254) / 375f).toInt(),
            254.dpToPx(context)
        )
    return LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        clipToRoundedOutlineDp(16)
        this@buildMenuLayout.forEach {
            val tv = PBDTextView(context)
            // Each row carries the item's id so that the single listener set at 145 can tell which
            // item was tapped.
            tv.id = it.id
            tv.setTextSize(it.textSize)
            it.gravity?.let(tv::setGravity)
            tv.text = it.text
            tv.compoundDrawablePadding = paddingVer
            tv.setBackgroundResource(R.color.bg_02)
            tv.setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
            // iconTintColor sets both the text color and the icon tint, and gray_01 is used when
            // it is null.
            val color = it.iconTintColor ?: context.getColorCompat(R.color.gray_01)
            tv.setTextColor(color)
            it.icon?.let {
                // The !! throws if the icon resource cannot be loaded as a drawable.
                AppCompatResources.getDrawable(context, it)!!.apply {
                    // mutate() keeps this tint from changing other drawables loaded from the same
                    // resource.
                    mutate().setTint(color)
                }.let {
                    // Only the end slot is filled, so the icon always sits to the right of the
                    // text in this layout.
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, it, null)
                }
            }
            // The divider view is added before its item's row, so in this layout it appears above
            // that row, with its height taken in pixels.
            if (it.dividerHeight > 0) {
                View(context).apply {
                    setBackgroundResource(R.color.bg_01)
                    addView(this, LinearLayout.LayoutParams(width, it.dividerHeight))
                }
            }
            // Every row and divider uses the same width, so the column of rows stays one fixed
            // width.
            addView(tv, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT))
            tv.setOnClickListener(onClick)
        }
    }
}
