/*
 * A binder interface for a callback that takes no arguments and returns nothing.
 */
package unnamed;

import android.os.IInterface;

public interface ClientCallback extends IInterface {
    void notifyCallback();
}
