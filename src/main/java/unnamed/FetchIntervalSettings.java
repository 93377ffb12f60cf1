/*
 * Settings lambda that sets the fetch interval on a remote config settings builder according to a
 * canary flag.
 */
package unnamed;

public final class FetchIntervalSettings extends LambdaBase implements OneArgFunction {
    final boolean $isCanary;

    public FetchIntervalSettings(boolean isCanary) {
        super(1);
        this.$isCanary = isCanary;
    }

    @Override
    public Object invoke(Object settings) {
        this.invoke((ConfigSettings.Builder) settings);
        return UnitValue.INSTANCE;
    }

    public final void invoke(ConfigSettings.Builder $this$remoteConfigSettings) {
        NullChecks.requireParameter($this$remoteConfigSettings, "$this$remoteConfigSettings");
        // For example, a true flag sets 720 and a false flag sets 7200, a tenfold difference.
        $this$remoteConfigSettings.setFetchInterval(this.$isCanary ? 720L : 7200L);
    }
}
