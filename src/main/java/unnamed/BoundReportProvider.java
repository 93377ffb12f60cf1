/*
 * Factory whose get pulls a ReportSource from the wrapped provider and pairs it with the default
 * listener settings in a new BoundListener.
 */
package unnamed;

public final class BoundReportProvider implements InstanceFactory {
   public final ReportModule bindings;
   public final InstanceProvider provider;

   public BoundReportProvider(ReportModule bindings, InstanceProvider provider) {
      super();
      this.bindings = bindings;
      this.provider = provider;
   }

   @Override
   public final Object get() {
      // The cast throws ClassCastException if the provider yields any other type.
      ReportSource report = (ReportSource) this.provider.get();
      return new BoundListener(report, ListenerDefaults.DEFAULT);
   }
}
