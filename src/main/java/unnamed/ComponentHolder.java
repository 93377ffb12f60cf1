/*
 * Lazily builds one process-wide ComponentHolder from the application and exposes its service
 * provider and service factory through abstract accessors.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

public abstract class ComponentHolder {
    public static ComponentHolder instance;

    public abstract ServiceProvider serviceProvider();

    public abstract ServiceFactory serviceFactory();

    public static ComponentHolder getInstance(Context context) {
        // The class lock makes the null check and the build atomic, so concurrent first calls
        // create one instance. Only the first caller's context is used, and its application
        // context must be an Application or the cast throws.
        synchronized (ComponentHolder.class) {
            if (instance == null) {
                ComponentBuilder builder = new ComponentBuilder(null);
                builder.setApplication((Application) context.getApplicationContext());
                instance = builder.build();
            }
            return instance;
        }
    }
}
