/*
 * Creates the three proto file stores, for the eligible campaigns cache, impressions and rate
 * limits, each tied to the application and its own fixed file name.
 */
package unnamed;

import android.app.Application;

public class StoreFactory {
   public ProtoFileStore createEligibleCampaignsCache(Application application) {
      return new ProtoFileStore(application, "fiam_eligible_campaigns_cache_file");
   }

   public ProtoFileStore createImpressionsStore(Application application) {
      return new ProtoFileStore(application, "fiam_impressions_store_file");
   }

   public ProtoFileStore createRateLimitStore(Application application) {
      return new ProtoFileStore(application, "rate_limit_store_file");
   }
}
