/*
 * On failure, completes the held pending result with a JavascriptEngineException saying the engine
 * could not be obtained.
 */
package unnamed;

public final class JavascriptEngineCallback implements FailureCallback {
  public final PendingResult callback;

  public JavascriptEngineCallback(PendingResult callback) {
      this.callback = callback;
  }

  @Override
  public final void onFailure() {
      JavascriptEngineException exception = new JavascriptEngineException("Cannot get Javascript Engine");
      this.callback.setException(exception);
  }
}
