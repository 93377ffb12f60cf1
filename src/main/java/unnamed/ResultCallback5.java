/*
 * Callback interface that receives a TaskHandle once that task completes.
 */
package unnamed;

public interface ResultCallback5 {
    void onComplete(TaskHandle task);
}
