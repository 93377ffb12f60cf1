/*
 * Immutable holder of one int, read directly or through getValue.
 */
package unnamed;

public final class Counter {
    public final int value;

    public Counter(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
