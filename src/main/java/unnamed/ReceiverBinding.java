/*
 * Consumer that registers the stored receiver and listener on the ReceiverRegistry it is given;
 * any other argument type fails the cast.
 */
package unnamed;

public final class ReceiverBinding implements ValueConsumer {
   public final EventReceiver receiver;
   public final EventCallback listener;

   public ReceiverBinding(EventReceiver receiver, EventCallback listener) {
      super();
      this.receiver = receiver;
      this.listener = listener;
   }

   @Override
   public final void accept(Object t) {
      ((ReceiverRegistry)t).register(this.receiver, this.listener);
   }
}
