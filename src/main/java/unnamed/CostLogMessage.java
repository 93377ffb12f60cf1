/*
 * Builds the log line reporting the remote config init cost, but only at the moment it is invoked.
 */
package unnamed;

public final class CostLogMessage extends LambdaBase implements NoArgFunction {
    final long $cost;

    @Override
    public final String invoke() {
        return "init remote config cost = " + this.$cost;
    }

    public CostLogMessage(long cost) {
        super(0);
        this.$cost = cost;
    }
}
