/*
 * Subtype of ResultBridgeBase that adds no members of its own.
 */
package unnamed;

public interface ResultBridge extends ResultBridgeBase {
}
