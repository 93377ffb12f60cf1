package unnamed

/** Marks an inbox source filter sent to the server. */
interface SourceFilter
