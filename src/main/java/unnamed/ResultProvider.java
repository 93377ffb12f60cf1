/*
 * Exposes a result together with another provider reached through next.
 */
package unnamed;

public interface ResultProvider {
   ProvidedResult getResult();

   ResultProvider next();
}
