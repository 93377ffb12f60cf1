package unnamed

/**
 * Text weights for the app's text views; [weight] is the typeface weight (100-900).
 */
enum class FontWeight2(val weight: Int) {
    Normal(400),
    Medium(500),
    SemiBold(600),
    Bold(700),
    ExtraBold(800)
}
