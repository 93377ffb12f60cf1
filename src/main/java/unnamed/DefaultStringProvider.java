/*
 * No-argument function that returns the string captured at construction. getString uses it as a
 * deferred default.
 */
package unnamed;

public final class DefaultStringProvider extends LambdaBase implements NoArgFunction {
    final String $default;

    @Override
    public final String invoke() {
        return this.$default;
    }

    public DefaultStringProvider(String value) {
        super(0);
        this.$default = value;
    }
}
