package unnamed;

/**
 * Provider that constructs a {@link WrapperImpl} from a resolved {@link WrapperDependency}.
 */
public final class WrapperFactory implements ValueProvider {
   public final DependencyProvider dependency;

   public WrapperFactory(final DependencyProvider dependency) {
      this.dependency = dependency;
   }

   /**
    * Resolves the dependency on every call, so each WrapperImpl is a new instance.
    */
   @Override
   public Object get() {
      return new WrapperImpl((WrapperDependency) dependency.get());
   }
}
