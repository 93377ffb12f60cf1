/*
 * Base for one-step rewrites that map a ValueNode to another ValueNode.
 */
package unnamed;

public abstract class ValueTransformer {
    public abstract ValueNode transform(ValueNode value);
}
