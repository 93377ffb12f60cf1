/*
 * Receives coded events with a long value, optionally with a text detail.
 */
package unnamed;

public interface EventListener {
   void onEvent(int code, long value);

   void onEventDetail(int code, long value, String detail);
}
