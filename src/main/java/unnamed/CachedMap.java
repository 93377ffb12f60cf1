/*
 * Base map that builds its entry-set view through the subclass's createEntrySet, and its values
 * view as a MapValues over itself. Each view is made on the first request and then reused. The
 * cache fields are transient, so a deserialized map builds fresh views.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Set;

public abstract class CachedMap<K, V> extends AbstractMap<K, V> {
    public transient Set<Entry<K, V>> cachedEntrySet;
    public transient Collection<V> cachedValues;

    public abstract Set<Entry<K, V>> createEntrySet();

    @Override
    public final Set<Entry<K, V>> entrySet() {
        Set set = this.cachedEntrySet;
        if (set != null) {
            return set;
        }
        set = createEntrySet();
        this.cachedEntrySet = set;
        return set;
    }

    @Override
    public final Collection<V> values() {
        Collection collection = this.cachedValues;
        if (collection != null) {
            return collection;
        }
        collection = new MapValues(this);
        this.cachedValues = collection;
        return collection;
    }
}
