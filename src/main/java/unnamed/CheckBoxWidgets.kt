/*
 * Draws a round, tappable check box in two variants. Each wraps a bordered Box whose click reports
 * the inverse of isChecked, and fades a tinted check icon in or out. The box keeps no state of its
 * own: the caller must pass the new value back through isChecked for the view to change.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R

/**
 * primaryColor draws both the ring and the disc behind the check, and checkColor tints the glyph.
 */
@Composable
fun CheckBox(
    isChecked: Boolean,
    primaryColor: Color,
    checkColor: Color,
    onCheckedChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is chained after clickable and border, so any padding it adds falls
    // inside the ring and the tap area. RoundedCornerShape(50) means 50 percent corners, which
    // gives a full circle when the box is square.
    Box(
        modifier = Modifier
            .clickable(onClick = { onCheckedChanged(!isChecked) })
            .border(1.dp, primaryColor, RoundedCornerShape(50))
            .then(modifier),
        contentAlignment = Alignment.TopStart
    ) {
        // When unchecked, only the ring shows. On uncheck, the icon stays composed until its
        // fade-out ends.
        AnimatedVisibility(
            visible = isChecked,
            enter = fadeIn(),
            exit = fadeOut()
        ) {

                // The 3dp padding insets the glyph inside its filled disc.
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_chekced),
                    contentDescription = "CheckOpt",
                    modifier = Modifier.fillMaxWidth()
                        .background(color = primaryColor, shape = RoundedCornerShape(50))
                        .padding(3.dp),
                    tint = checkColor
                )

        }
    }
}

/**
 * Here primaryColor tints the glyph instead. checkedBgColor fills the disc and also colors the
 * ring when checked, and uncheckedBorder colors the ring otherwise.
 */
@Composable
fun CheckBox(
    isChecked: Boolean,
    primaryColor: Color,
    checkedBgColor: Color,
    uncheckedBorder: Color,
    onCheckedChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = Modifier
            .clickable(onClick = { onCheckedChanged(!isChecked) })
            .border(1.dp, if (isChecked) checkedBgColor else uncheckedBorder, RoundedCornerShape(50))
            .then(modifier),
        contentAlignment = Alignment.TopStart
    ) {
        AnimatedVisibility(
            visible = isChecked,
            enter = fadeIn(),
            exit = fadeOut()
        ) {

            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_chekced),
                contentDescription = "CheckOpt",
                modifier = Modifier.fillMaxWidth()
                    .background(color = checkedBgColor, shape = RoundedCornerShape(50))
                    .padding(3.dp),
                tint = primaryColor
            )

        }
    }
}
