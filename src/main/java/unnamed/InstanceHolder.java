/*
 * Holds one shared SharedComponent, created when the class loads.
 */
package unnamed;

public abstract class InstanceHolder {
    public static final SharedComponent INSTANCE = new SharedComponent();

    public static SharedComponent getInstance() {
        return INSTANCE;
    }
}
