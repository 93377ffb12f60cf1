package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The app's top bar for Compose screens. */
object AppBarComponents {

    /** A 44dp bar under the status bar holding [title] and [content] (back icon, actions). */
    @Composable
    fun AppTopBar(modifier: Modifier, title: @Composable BoxScope.() -> Unit, content: @Composable BoxScope.() -> Unit) {
        Box(modifier.statusBarsPadding().height(44.dp)) {
            title()
            content()
        }
    }

    @Composable
    fun TopBarTitle(modifier: Modifier, title: String) {
        Text(title, modifier = modifier, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }

    /** The same title under the name the award centre's title calls. */
    @Composable
    fun Title(modifier: Modifier, title: String) = TopBarTitle(modifier, title)

    @Composable
    fun BackIcon(modifier: Modifier, color: Color = Color.Unspecified) {
        Box(modifier, contentAlignment = Alignment.Center) { Text("‹", color = color, fontSize = 28.sp) }
    }
}
