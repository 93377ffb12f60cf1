/*
 * A Kotlin no-argument function type, run through Function0.invoke.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public interface Callback extends Function0 {
}
