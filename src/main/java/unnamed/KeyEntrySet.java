package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds key entries grouped in lists by prefix, together with the primary entry, the keyset
 * metadata and the key class.
 */
public final class KeyEntrySet {
  public final KeyEntry primary;
  public final KeysetMetadata keyset;
  public final Class keyClass;
  public final ConcurrentMap entries;
  public final List primitiveList;

  public KeyEntrySet(ConcurrentMap entries, List primitiveList,
      KeyEntry primary, KeysetMetadata keyset, Class keyClass, IdRegistry globalIdRegistry) {
    this.entries = entries;
    this.primitiveList = primitiveList;
    this.primary = primary;
    this.keyClass = keyClass;
    this.keyset = keyset;
  }

  public final KeyEntry getPrimary() {
    return primary;
  }

  public final KeysetMetadata getKeyset() {
    return keyset;
  }

  public final Class getKeyClass() {
    return keyClass;
  }

  /** @return all values of the entry map */
  public final Collection getAllEntries() {
    // Returns the concurrent map's live values view. Each value is the list stored under one
    // prefix.
    return entries.values();
  }

  /**
   * @param prefix the prefix of the entries
   * @return the entries stored under the given prefix, or an empty list if there are none
   */
  public final List getEntriesByPrefix(final byte[] prefix) {
    // The lookup wraps the raw prefix in a PrefixKey. The result is never null, because an unknown
    // prefix yields an immutable empty list.
    PrefixKey key = new PrefixKey(prefix, null);
    List result = (List) entries.get(key);
    return (result != null) ? result : Collections.<KeyEntry>emptyList();
  }

  /** @return true if the keyset metadata is not empty */
  public final boolean hasKeys() {
    // Checks the metadata contents, not the entries map.
    return !keyset.contents().isEmpty();
  }
}
