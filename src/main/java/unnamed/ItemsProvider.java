/*
 * Extends NamedValueSource with a raw, untyped List of items.
 */
package unnamed;

import java.util.List;

public interface ItemsProvider extends NamedValueSource {
    List getItems();
}
