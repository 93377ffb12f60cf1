package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

/**
 * One row of a settings list: the [title], then the [trailing] content and, when [showArrow], an
 * arrow; the whole row runs [onClick].
 */
@Composable
fun SettingActionCell(
    title: String,
    modifier: Modifier = Modifier,
    showArrow: Boolean = true,
    trailing: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
    leading: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .heightIn(min = 52.dp)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading?.invoke()
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = TextStyle(fontSize = 16.sp, color = colorResource(R.color.gray_02)),
        )
        trailing?.invoke()
        if (showArrow) {
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colorResource(R.color.gray_04),
            )
        }
    }
}

/**
 * A settings row with an optional leading [icon], the label [name] and, before the arrow, the
 * current value drawn by [action].
 */
@Composable
fun SettingActionCell(
    icon: (@Composable () -> Unit)? = null,
    name: String,
    action: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    SettingActionCell(
        title = name,
        modifier = modifier,
        trailing = action,
        onClick = onClick,
        leading = icon,
    )
}

/** A settings row labelled [label], with [content] before the arrow; the row runs [onAction]. */
@Composable
fun SettingActionCell(
    modifier: Modifier,
    label: String,
    onAction: () -> Unit,
    content: @Composable () -> Unit,
) {
    SettingActionCell(title = label, modifier = modifier, trailing = content, onClick = onAction)
}

/** A choice row: [title] with a check mark when [isSelected]; the click comes with [modifier]. */
@Composable
fun SettingActionCell(modifier: Modifier, title: String, isSelected: Boolean) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = TextStyle(fontSize = 16.sp, color = colorResource(R.color.gray_02)),
        )
        if (isSelected) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colorResource(R.color.gray_01),
            )
        }
    }
}
