package pdb.app.billing

/**
 * A flash-sale offer ready to show: its state and its plan rows.
 */
data class OfferAlertData(val state: FlashSaleState, val items: List<OfferPlanItem>)
