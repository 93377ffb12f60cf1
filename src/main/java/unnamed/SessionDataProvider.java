/*
 * A Crashlytics subscriber to app quality session changes. It reports whether data collection is
 * enabled, records each new session id in an id store built from the settings file store, and
 * passes session property reads and writes on to that store.
 */
package unnamed;

public class SessionDataProvider implements QualitySessionSubscriber {
    public final DataCollectionController sessionController;
    public final SessionIdStore userMetadata;

    public SessionDataProvider(DataCollectionController sessionController2, FileStore settingsController) {
        this.sessionController = sessionController2;
        // Each provider builds its own store here from the given file store, rather than receiving
        // a shared one.
        this.userMetadata = new SessionIdStore(settingsController);
    }

    @Override
    public boolean isDataCollectionEnabled() {
        return this.sessionController.isEnabled();
    }

    @Override
    public void onSessionChanged(QualitySessionSubscriber.SessionDetailsInfo event) {
        AppLogger.getInstance().debug("App Quality Sessions session changed: " + event);
        // Only the session id is taken from the event; its other details appear only in the debug
        // log line.
        this.userMetadata.updateSession(event.getSessionId());
    }

    @Override
    public QualitySessionSubscriber.SubscriberName getSubscriberName() {
        return QualitySessionSubscriber.SubscriberName.CRASHLYTICS;
    }

    public String getSessionProperty(String key) {
        return this.userMetadata.getProperty(key);
    }

    public void setSessionProperty(String key) {
        this.userMetadata.setProperty(key);
    }
}
