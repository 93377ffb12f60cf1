/*
 * Contract that builds an xz6 item for a given index.
 */
package unnamed;

public interface ItemFactory {
    xz6 createItem(int index);
}
