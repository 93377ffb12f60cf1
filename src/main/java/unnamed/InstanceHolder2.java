/*
 * Holds one eagerly created AdsServiceRegistry, shared through a static field and getter.
 */
package unnamed;

public abstract class InstanceHolder2 {
    public static final AdsServiceRegistry instance = new AdsServiceRegistry();

    public static AdsServiceRegistry getInstance() {
        return instance;
    }
}
