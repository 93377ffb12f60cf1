package unnamed

import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * The style of the highlighted parts of a text built by [buildLinkText]; bold when [bold].
 */
fun linkTextStyle(bold: Boolean): SpanStyle =
    SpanStyle(fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
