/*
 * Supplies a FunctionDelegate to code holding an implementation.
 */
package unnamed;

public interface FunctionDelegateProvider {
   FunctionDelegate getFunctionDelegate();
}
