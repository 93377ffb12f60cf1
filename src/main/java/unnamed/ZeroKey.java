/*
 * Key whose value is always 0 whatever the constructor receives; every ZeroKey equals every other
 * and hashes to 0.
 */
package unnamed;

public final class ZeroKey {
    public static final ZeroKey ZERO = new ZeroKey(0, false);
    public final int value;

    public ZeroKey(int value, boolean flag) {
        this.value = 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 0;
    }
}
