package unnamed

/** A block of a slot list (see [SlotHolder]). */
interface SlotContainer
