package unnamed

/**
 * The named colour of a story label; [key] is what a label's metadata stores (LabelMeta.color).
 */
enum class StickerColor(val key: String) {
    white("white"),
    black("black"),
    wizz("wizz"),
    red("red"),
    orange("orange"),
    yellow("yellow"),
    green("green"),
    blue("blue"),
}
