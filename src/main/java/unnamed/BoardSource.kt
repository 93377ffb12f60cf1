package unnamed

/** The source a board state holder (StateHolder) draws from; its callers read no member of it. */
class BoardSource
