package unnamed

/** [text] with its first letter in upper case. */
fun capitalizeFirst(text: String): String = text.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
