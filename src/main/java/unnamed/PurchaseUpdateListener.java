/*
 * Callback contract for purchase, purchase history and product-detail events, each result callback
 * carrying an int code.
 */
package unnamed;

public interface PurchaseUpdateListener {
   /**
    * As an interface field this map is implicitly static and final, linking three billing
    * broadcast action strings to BillingActions values.
    */
   ImmutableActionMap purchaseActionMap = ImmutableActionMap.of("com.android.vending.billing.PURCHASES_UPDATED", BillingActions.PURCHASES_UPDATED_ACTION, "com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED", BillingActions.LOCAL_PURCHASES_UPDATED_ACTION, "com.android.vending.billing.ALTERNATIVE_BILLING", BillingActions.ALTERNATIVE_BILLING_ACTION);

   void onPurchaseStarted(PurchaseInfo purchase);

   void onPurchaseResult(PurchaseInfo purchase, int code);

   void onPurchaseHistory(PurchaseHistory history);

   void onProductDetails(ProductData details);

   void onProductDetailsError(ProductData details, int code);
}
