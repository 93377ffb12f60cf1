/*
 * Holds the app's remote config state and reads flags and numbers from it. The state flow starts
 * as null and is set to the config store only in handleFetchResult. Until then getBoolean, getLong
 * and getString return their defaults, while the getters that call RemoteConfigAccess.configOf
 * read the store directly at any time. fetchConfig applies interval settings, starts a
 * fetch-and-activate and logs its own cost. handleFetchResult then publishes the store, copies ad
 * interval values and the native ad flag into the Analytics2 store, and toggles the compose
 * wrapper.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

import pdb.app.compose.WrapperComposeView;

public final class RemoteConfigManager {
    public static final RemoteConfigManager INSTANCE;
    /**
     * Written only by handleFetchResult. remoteConfigFlow is this same object, exposed under the
     * read-only type.
     */
    public static final MutableStateFlow remoteConfigState;
    public static final StateFlow remoteConfigFlow;
    public static final int DEFAULT_COUNT;

    public final StateFlow getRemoteConfigFlow() {
        return remoteConfigFlow;
    }

    /**
     * Returns the default only while no store is published. After that the store's value wins,
     * even when it is false.
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        NullChecks.requireParameter(key, "key");
        RemoteConfigStore config = (RemoteConfigStore) remoteConfigFlow.getValue();
        return config != null ? config.getBoolean(key) : defaultValue;
    }

    /**
     * Default-argument bridge: bit 2 of mask means the caller omitted defaultValue, which then
     * becomes false.
     */
    public static boolean getBoolean$default(RemoteConfigManager manager, String key, boolean defaultValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            defaultValue = false;
        }

        return manager.getBoolean(key, defaultValue);
    }

    public final long getLong(String key, long defaultValue) {
        NullChecks.requireParameter(key, "key");
        RemoteConfigStore config = (RemoteConfigStore) remoteConfigFlow.getValue();
        if (config != null) {
            long value = config.getLong(key);
            // A non-positive stored value counts as unset. For example, 0 or -5 returns
            // defaultValue, while 10 returns 10.
            return value > 0L ? value : defaultValue;
        } else {
            return defaultValue;
        }
    }

    public final String getString(String key, String defaultValue) {
        NullChecks.requireParameter(key, "key");
        NullChecks.requireParameter(defaultValue, "default");
        RemoteConfigStore config = (RemoteConfigStore) remoteConfigFlow.getValue();
        // The value is null while no store is published. orDefault then receives defaultValue
        // wrapped in a DefaultStringProvider.
        String value = config != null ? config.getString(key) : null;
        return StringFallbacks.orDefault(value, (NoArgFunction) (new DefaultStringProvider(defaultValue)));
    }

    /**
     * Bit 2 of mask means defaultValue was omitted, and the empty string is used instead.
     */
    public static String getString$default(RemoteConfigManager manager, String key, String defaultValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            defaultValue = "";
        }

        return manager.getString(key, defaultValue);
    }

    public final double getHybridImeRatio() {
        Double it = RemoteConfigAccess.configOf(AppContextHolder.INSTANCE).getDouble("hybirdImeRatio");
        // The negated comparison drops non-positive values and NaN alike. For example, 0.0, -1 or
        // NaN all yield 0.6666666666666666, while 0.5 returns 0.5.
        if (!(it > 0.0)) {
            it = null;
        }

        return it != null ? it : 0.6666666666666666;
    }

    public final boolean isFeedsAdDisabled() {
        return RemoteConfigAccess.configOf(AppContextHolder.INSTANCE).getBoolean("disableFeedsAd");
    }

    public final boolean isHomeSaveStateEnabled() {
        return RemoteConfigAccess.configOf(AppContextHolder.INSTANCE).getBoolean("homeSaveStateEnable");
    }

    public final long getMaxRequestSentCount() {
        long it = RemoteConfigAccess.configOf(AppContextHolder.INSTANCE).getLong("maxRequestSentMsgCount");
        // Negative values clamp to 0, and 0 counts as unset and becomes 3. For example, -2 returns
        // 0, 0 returns 3 and 5 returns 5.
        if (it < 0L) {
            return 0L;
        } else {
            return it == 0L ? 3L : it;
        }
    }

    /**
     * The cost logged covers only applying settings and starting the fetch. The fetch and the
     * activation of its values finish later in handleFetchResult.
     */
    public final void fetchConfig(boolean isCanary) {
        long startInit = System.currentTimeMillis();
        RemoteConfigStore $this$fetchConfig_u24lambda_u240 = RemoteConfigAccess.configOf(AppContextHolder.INSTANCE);
        $this$fetchConfig_u24lambda_u240.applySettings(RemoteConfigAccess.buildSettings(new FetchIntervalSettings(isCanary)));
        $this$fetchConfig_u24lambda_u240.fetchAndActivate().addOnCompleteListener(task -> handleFetchResult(task));
        long cost = System.currentTimeMillis() - startInit;
        Logger3 logger2 = Logger3.INSTANCE;
        // The message is passed as a function, so the string is built only if the logger evaluates
        // it.
        Logger4.Companion.logLazy(logger2, (String) null, (NoArgFunction) (new CostLogMessage(cost)), 1, (Object) null);
    }

    /**
     * Runs as the completion listener of the fetch task, whether the fetch succeeded or failed.
     */
    public static final void handleFetchResult(Task task) {
        NullChecks.requireParameter(task, "task");
        Logger3 logger2 = Logger3.INSTANCE;
        Logger4.Companion.logMessage(logger2, (String) null, "Fetch RemoteConfig done ", 1, (Object) null);
        Logger4.Companion.logLazy(logger2, (String) null, (NoArgFunction) OfferTypeLogMessage.INSTANCE, 1, (Object) null);
        // A Task reports complete after failure as well as success, so a failed fetch still
        // publishes the store and copies its current values. Any exception is logged afterwards.
        if (task.isComplete()) {
            remoteConfigState.setValue(RemoteConfigAccess.configOf(AppContextHolder.INSTANCE));
            Number adIntervalDisplayCount = RemoteConfigAccess.configOf(AppContextHolder.INSTANCE).getLong("AdIntervalDisplayCount");
            Number it = adIntervalDisplayCount;
            long value = adIntervalDisplayCount.longValue();
            // Only positive counts are copied, so 0 or a negative value leaves the stored entry
            // untouched. The long is narrowed to int, so values above Integer.MAX_VALUE wrap.
            if (value <= 0L) {
                it = null;
            }

            if (it != null) {
                Analytics2.shared.store().putInt("AdIntervalDisplayCount", (int) it.longValue());
            }

            Number adIntervalMin = RemoteConfigAccess.configOf(AppContextHolder.INSTANCE).getLong("AdIntervalMin");
            it = adIntervalMin;
            value = adIntervalMin.longValue();
            // AdIntervalMin follows the same positive-only rule and the same int narrowing.
            if (value <= 0L) {
                it = null;
            }

            if (it != null) {
                Analytics2.shared.store().putInt("AdIntervalMin", (int) it.longValue());
            }

            Analytics2.shared.store().putBoolean("enableNativeAd", RemoteConfigAccess.configOf(AppContextHolder.INSTANCE).getBoolean("enableNativeAd"));
            // The compose wrapper is enabled unless disableTestCompose is true.
            WrapperComposeView.settings.setEnabled(!RemoteConfigAccess.configOf(AppContextHolder.INSTANCE).getBoolean("disableTestCompose"));
        }

        Exception it = task.getException();
        if (it != null) {
            Logger4.Companion.logThrowable(logger2, (String) null, (Throwable) it, 1, (Object) null);
        }

    }

    static {
        INSTANCE = new RemoteConfigManager();
        // Starts as null, meaning no config has been published yet.
        remoteConfigState = StateFlows.create((Object) null);
        remoteConfigFlow = remoteConfigState;
        DEFAULT_COUNT = 8;
    }
}
