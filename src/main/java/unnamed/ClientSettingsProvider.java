/*
 * Fetches settings from the client held by the delegate, treating that client as AdapterStatus,
 * and rethrows a RemoteException from the call as a SettingsException with the original as its
 * cause.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzdq;

public final class ClientSettingsProvider implements SettingsProvider {
   public final DelegateHolder delegate;

   public ClientSettingsProvider(final DelegateHolder delegate) {
      this.delegate = delegate;
   }

   @Override
   public final zzdq getSettings() throws SettingsException {
      DelegateHolder delegate = this.delegate;
      try {
         return ((AdapterStatus) delegate.client).fetchSettings();
      } catch (RemoteException e) {
         throw new SettingsException((Throwable)e);
      }
   }
}
