/*
 * A shared zero-argument function object whose invoke does nothing and returns UnitValue.INSTANCE.
 */
package unnamed;

public final class EmptyLambda extends LambdaBase implements Invokable0 {
    public static final EmptyLambda INSTANCE = new EmptyLambda();

    public EmptyLambda() {
        super(0);
    }

    public final void noOp() {
    }

    @Override
    public Object invoke() {
        noOp();
        return UnitValue.INSTANCE;
    }
}
