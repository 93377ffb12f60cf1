/*
 * A Handler bound to the given looper that also keeps a reference to the process main looper,
 * taken when the handler is built.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler extends Handler {
  public final Looper mainLooper = Looper.getMainLooper();

  public MainThreadHandler(Looper looper) {
    super(looper);
  }

  public MainThreadHandler(Looper looper, Callback callback) {
    super(looper, callback);
  }
}
