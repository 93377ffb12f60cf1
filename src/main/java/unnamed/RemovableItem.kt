package unnamed

/** A list item the user may remove. */
interface RemovableItem
