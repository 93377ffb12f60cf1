package unnamed

/**
 * One plan row of a flash-sale offer.
 */
typealias SubscriptionProduct = pdb.app.billing.OfferPlanItem
