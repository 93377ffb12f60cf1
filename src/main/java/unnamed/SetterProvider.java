/*
 * A readable and mutable property whose setter is also a three-argument Kotlin function.
 */
package unnamed;

import kotlin.jvm.functions.Function3;

public interface SetterProvider extends ReadableProperty, MutableProperty {

    public interface Setter extends MutableProperty.Setter, Function3 {
    }

    SetterProvider.Setter getSetter();
}
