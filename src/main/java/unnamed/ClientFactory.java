/*
 * Opens a client connection for two name strings and waits on it, passing 5000 to run.
 */
package unnamed;

import android.content.Context;

public abstract class ClientFactory {
    public static ClientResult create(Context context, String primary, String secondary) {
        return new ConnectionTask(context, primary, secondary).run(5000);
    }
}
