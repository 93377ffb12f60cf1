package pdb.app.fundation.coin

/**
 * The sheet the route /coins/consume (Router.showRechargeCoin) opens; AbsCoinConsumeSheet does the work.
 */
class CoinConsumeSheet : AbsCoinConsumeSheet()
