package unnamed

/**
 * Records that the user saved (or unsaved) a subcategory.
 */
fun trackSaved(saved: Boolean) {
    trackEvent(if (saved) "subcategorySave" else "subcategoryUnsave")
}
