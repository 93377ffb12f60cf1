/*
 * Wires up performance monitoring when constructed: it hands the application context to PerfConfig
 * and AppStateMonitor, registers a StartupListener, starts the app start trace on the executor
 * only when a config promise is given, and last starts gauge collection through the SessionManager
 * singleton.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.perf.application.AppStateMonitor;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import java.util.concurrent.Executor;

public class AppStartupInitializer {

  public AppStartupInitializer(
      AppInstance firebaseApp, ConfigProvider remoteConfigResourcePromise, Executor executor) {
    Context context = firebaseApp.getApplicationContext();

    PerfConfig metricReporter = PerfConfig.getInstance();
    metricReporter.setApplicationContext(context);

    AppStateMonitor appStateMonitor = AppStateMonitor.b();
    appStateMonitor.i(context);
    appStateMonitor.j(new StartupListener());

    // With no config promise, no app start trace is set up, but gauge collection below still
    // starts.
    if (remoteConfigResourcePromise != null) {
      // Start the app start trace on the given executor.
      AppStartTrace appStartTrace = AppStartTrace.k();
      appStartTrace.u(context);
      executor.execute(new AppStartTrace.c(appStartTrace));
    }

    SessionManager.getInstance().initializeGaugeCollection();
  }
}
