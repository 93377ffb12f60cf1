package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R

/** A two-line row of the personality filter ([top] over [bottom]), with [icon] before it when given. */
@Composable
fun PersonalityRow(icon: Any?, top: String, bottom: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) AsyncImage(icon, null, Modifier.size(24.dp))
        Column {
            Text(top, style = TextStyle(color = colorResource(R.color.gray_02), fontSize = 14.sp, lineHeight = 19.6.sp))
            Text(bottom, style = TextStyle(color = colorResource(R.color.gray_04), fontSize = 12.sp, lineHeight = 16.8.sp))
        }
    }
}
