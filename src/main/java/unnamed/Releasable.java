/*
 * Contract exposing a readiness check and a release call.
 */
package unnamed;

public interface Releasable {
  boolean isReady();

  void release();

}
