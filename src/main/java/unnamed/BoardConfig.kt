package unnamed

/** The configuration a board state holder (StateHolder) carries; its callers read no member of it. */
class BoardConfig
