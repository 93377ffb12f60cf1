package pdb.app.fundation.coin

/**
 * The state the coin-consume sheet draws.
 */
typealias CoinConsumeState = unnamed.CoinConsumeInfo
