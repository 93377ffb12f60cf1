package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle

/** A span style in the colour [color] (an ARGB int). */
fun spanStyle(color: Int): SpanStyle = SpanStyle(color = Color(color))

/** The text as an annotated string in [style]. */
fun String.toAnnotatedString(style: SpanStyle): AnnotatedString = AnnotatedString(this, style)
