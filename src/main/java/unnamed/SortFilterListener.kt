package unnamed

/** A page that reloads its list when the sort or filter picked on its SortFilterView changes. */
interface SortFilterListener
