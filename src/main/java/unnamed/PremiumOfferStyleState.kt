package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString

/**
 * The look an A/B variation gives the offer card: its title (with the rate coloured), a Lottie
 * or image url, the benefit lines and the highlight colour. Null fields keep the card's default.
 */
data class PremiumOfferStyleState(
    val coloredText: AnnotatedString? = null,
    val lottie: String? = null,
    val features: List<String>? = null,
    val highlightColor: Color? = null,
) {
    val title: AnnotatedString? get() = coloredText
    val imageUrl: String? get() = lottie
    val color: Color? get() = highlightColor
}
