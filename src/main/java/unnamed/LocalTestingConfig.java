/*
 * Looks up the "local_testing_dir" meta-data string for this package and returns null when the
 * package lookup fails, the application has no meta-data, or the key is missing.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

/**
 * Holds a context and reads the local testing directory from the application's meta-data.
 */
public final class LocalTestingConfig {
    public final Context context;
    
    /**
     * The stored context is separate from the static lookup, which uses the context passed to it.
     */
    public LocalTestingConfig(Context context) {
        this.context = context;
    }
    
    public static String readLocalTestingDir(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), 
                    PackageManager.GET_META_DATA);
            BaseBundle metaData = appInfo.metaData;
            if (metaData == null) {
                return null;
            }
            
            // Bundle.getString also yields null when the value under the key is not a string.
            return metaData.getString("local_testing_dir");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public final Context getContext() {
        return context;
    }
}
