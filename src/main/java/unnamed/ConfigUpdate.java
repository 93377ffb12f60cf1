/*
 * Holds a non-null set of updated keys as a value object: equality and hash come from that set
 * alone, and equals accepts any ConfigUpdateBase whose getUpdatedKeys matches.
 */
package unnamed;

import java.util.Set;

public final class ConfigUpdate extends ConfigUpdateBase {
    public final Set updatedKeys;

    public ConfigUpdate(Set set) {
        if (set == null) {
            throw new NullPointerException("Null updatedKeys");
        }
        this.updatedKeys = set;
    }

    @Override
    public Set getUpdatedKeys() {
        return this.updatedKeys;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ConfigUpdateBase)) {
            return false;
        }
        ConfigUpdateBase configUpdateBase = (ConfigUpdateBase) obj;
        return this.updatedKeys.equals(configUpdateBase.getUpdatedKeys());
    }

    public int hashCode() {
        // XOR with 1000003 keeps hashCode in step with equals, since equal sets have equal hashes.
        return (this.updatedKeys.hashCode() ^ 1000003);
    }

    public String toString() {
        return "ConfigUpdate{updatedKeys=" + String.valueOf(this.updatedKeys) + "}";
    }
}
