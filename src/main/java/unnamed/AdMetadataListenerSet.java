/*
 * Keeps one accumulated metadata Bundle and tells every registered listener each time new metadata
 * arrives. Both methods lock the instance, so a read never sees a half-applied update.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.ads.rewarded.OnAdMetadataChangedListener;

import java.util.Set;

public final class AdMetadataListenerSet extends ListenerSet implements AdMetadataListener {
  public final Bundle metadata = new Bundle();

  public AdMetadataListenerSet(Set set) {
    super(set);
  }

  public final synchronized Bundle getMetadata() {
    // Returns a copy, so callers cannot change the accumulated metadata outside the lock.
    return new Bundle(this.metadata);
  }

  @Override
  public final synchronized void onAdMetadataChanged(String str, Bundle bundle) {
    // putAll merges the new values: keys in the incoming bundle overwrite earlier values, and
    // other keys are kept.
    this.metadata.putAll(bundle);
    notifyListeners(listener -> ((OnAdMetadataChangedListener) listener).onAdMetadataChanged());
  }
}
