package unnamed;

import java.util.Set;

/**
 * Factory that wraps the provided set of listeners in a {@link ListenerBroadcaster}.
 */
public final class SetFactory implements ValueProvider {
   public final DependencyProvider setProvider;

   public SetFactory(final DependencyProvider setProvider) {
      this.setProvider = setProvider;
   }

   @Override
   public Object get() {
      // setProvider must be a SetSource; each call wraps the current set in a new broadcaster.
      Set provided = ((SetSource) setProvider).get();
      return new ListenerBroadcaster(provided);
   }
}
