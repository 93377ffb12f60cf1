/*
 * Abstract base that combines BaseDispatcher with the DispatchTarget interface and adds no members
 * of its own.
 */
package unnamed;

public abstract class AbstractDispatcherBase extends BaseDispatcher implements DispatchTarget {
}
