package unnamed

/** Marks spans that belong to editable text (mentions) and are kept when the text is edited. */
interface EditableSpan
