package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

/**
 * Shows an optional keyword title, the content text and an outlined action button, all tinted with
 * primaryColor.
 */
@Composable
fun SubconsciousResult(modifier: Modifier, keyword: String?, content: String, actionText: String, primaryColor: Color, onActionClick: () -> Unit) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Only null hides the title. An empty keyword still adds an empty Text and its 32dp gap,
        // yet the button treats it as having no keyword.
        if (keyword != null) {
            Text(
                text = keyword,
                style = TextStyle(color = primaryColor, fontSize = 20.sp, fontWeight = FontWeight(600), letterSpacing = 0.6.sp, lineHeight = 28.sp)
            )
        }

        Text(
            text = content,
            style = TextStyle(color = primaryColor, fontSize = 14.sp, fontWeight = FontWeight(400), letterSpacing = 0.42.sp, lineHeight = 19.6.sp)
        )

        // RoundedCornerShape(50) means 50 percent corners, giving a pill shape. The transparent
        // container leaves only the border visible.
        Button(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50), border = BorderStroke(1.dp, primaryColor), colors =
        ButtonDefaults.textButtonColors(
            containerColor = Color.Transparent
        ), contentPadding = PaddingValues(vertical = 15.dp, horizontal = 24.dp), onClick =
        onActionClick
        ) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // The Row wraps its content and is centered in a full-width Box, so the arrow and
                // label stay centered together.
                Row(modifier = Modifier.align(Alignment.Center).wrapContentHeight(Alignment.CenterVertically),
                    verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)){
                    // Without a keyword the arrow points back and sits before the text; otherwise it follows the text
                    if (keyword.isNullOrEmpty()) {
                        // Rotating the right arrow by 180 degrees makes it point left.
                        Image(modifier = Modifier.size(16.dp).align(Alignment.CenterVertically).rotate(180f), contentScale = ContentScale.FillBounds, painter = painterResource(R.drawable.ic_arrow_right), contentDescription = "", colorFilter = ColorFilter.tint(primaryColor))
                    }
                    Text(
                        modifier = Modifier.align(Alignment.CenterVertically),
                        text = actionText, style = TextStyle(color = primaryColor, fontSize = 12.sp, fontWeight = FontWeight(600), letterSpacing = 0.24.sp, lineHeight = 16.8.sp)
                    )
                    // This condition is the inverse of the first one, so exactly one arrow is
                    // drawn.
                    if (!keyword.isNullOrEmpty()) {
                        Image(modifier = Modifier.size(16.dp).align(Alignment.CenterVertically), contentScale = ContentScale.FillBounds, painter = painterResource(R.drawable.ic_arrow_right), contentDescription = "", colorFilter = ColorFilter.tint(primaryColor))
                    }
                }
            }
        }
    }
}
