package unnamed

/** The coin-consume screen's service (it calls no endpoint of its own). */
interface CoinService
