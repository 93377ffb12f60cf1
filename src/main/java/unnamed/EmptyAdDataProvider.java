/*
 * Shared stateless ClientDataSource whose provide call always yields null.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzdq;

public final class EmptyAdDataProvider implements ClientDataSource {
   public static final EmptyAdDataProvider INSTANCE = new EmptyAdDataProvider();

   @Override
   public final zzdq provide() {
      return null;
   }
}
