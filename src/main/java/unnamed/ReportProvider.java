/*
 * Factory whose get wraps the provider's ReportTarget in a new BoundListener with the default
 * listener settings.
 */
package unnamed;

public final class ReportProvider implements InstanceFactory {
   public final InstanceProvider provider;

   public ReportProvider(InstanceProvider provider) {
      super();
      this.provider = provider;
   }

   @Override
   public final Object get() {
      ReportTarget report = (ReportTarget) this.provider.get();
      return new BoundListener(report, ListenerDefaults.DEFAULT);
   }
}
