/*
 * JSON object node whose members are kept in an OrderedTreeMap; equality and hashing come from
 * that map alone.
 */
package unnamed;

import java.util.Set;

public final class JsonObjectWrapper extends JsonTreeElement {

    public final OrderedTreeMap members = new OrderedTreeMap(false);

    public Set entrySet() {
        return this.members.entrySet();
    }

    public void add(String property, JsonTreeElement value) {
        // A null value is stored as JsonNullValue.INSTANCE, so members never hold Java null.
        if (value == null) {
            value = JsonNullValue.INSTANCE;
        }
        this.members.put(property, value);
    }

    public boolean equals(Object obj) {
        return obj == this || ((obj instanceof JsonObjectWrapper) && ((JsonObjectWrapper) obj).members.equals(this.members));
    }

    public int hashCode() {
        return this.members.hashCode();
    }
}
