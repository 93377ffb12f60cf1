/*
 * Holds one shared Symbol sentinel named NO_DECISION.
 */
package unnamed;

public abstract class DecisionMarkers {
    public static final Object noDecision = new Symbol("NO_DECISION");
}
