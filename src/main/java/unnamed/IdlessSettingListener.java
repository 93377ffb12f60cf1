/*
 * Copies the gad_idless setting from received maps into the settings object fetched at
 * construction. Empty maps and maps without the key change nothing.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.util.zzad;
import com.google.android.gms.ads.internal.util.zzg;
import com.google.android.gms.ads.internal.zzt;

import java.util.Map;

public final class IdlessSettingListener implements AdSettingsListener {
   public final Context context;
   public final zzg settings;

   public IdlessSettingListener(Context context) {
      this.settings = zzt.zzo().i();
      this.context = context;
   }

   @Override
   public final void onSettingsReceived(Map map) {
      if (!map.isEmpty()) {
         String str = (String)map.get("gad_idless");
         if (str != null) {
            // parseBoolean returns true only for "true" in any case, so any other text stores
            // false and skips zzad.zzc.
            boolean isIdless = Boolean.parseBoolean(str);
            this.settings.zzH(isIdless);
            if (isIdless) {
               zzad.zzc(this.context);
            }
         }
      }
   }
}
