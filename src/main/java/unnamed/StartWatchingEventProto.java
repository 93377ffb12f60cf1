/*
 * Lite protobuf message holding a timestamp, an event type and a byte payload. A single default
 * instance is created and registered with the message runtime when the class loads. The runtime
 * reaches this type through dynamicMethod, and hasTimestamp reports presence from the bit field.
 */
package unnamed;

public final class StartWatchingEventProto extends LiteMessage implements MessageAccessor {
   private static final StartWatchingEventProto DEFAULT_INSTANCE;
   /**
    * Bit 0 is set when timestamp has been assigned; hasTimestamp reads only that bit.
    */
   private int bitField0;
   private long timestamp;
   private String eventType = "";
   private ImmutableBytes data = ImmutableBytes.EMPTY;

   static {
      // Built in the static block so the default exists before registration and before either
      // accessor returns it.
      StartWatchingEventProto instance = new StartWatchingEventProto();
      DEFAULT_INSTANCE = instance;
      LiteMessage.registerDefaultInstance(StartWatchingEventProto.class, instance);
   }

   public static StartWatchingEventProto getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static StartWatchingEventProto defaultInstance() {
      return DEFAULT_INSTANCE;
   }

   // Answers the message runtime's requests, selected by operation index.
   @Override
   public final Object dynamicMethod(int method, Object arg0, Object arg1) {
      // The operation code is shifted down by one. Method 1 returns byte 1, method 4 returns a new
      // empty message, method 5 returns a builder, and method 6 returns the default; other codes
      // return null.
      switch (method - 1) {
         case 0:
            return (byte) 1;
         case 2:
            Object[] objects = {"", "", "", ""};
            return LiteMessage.newMessageInfo(DEFAULT_INSTANCE,
                  "",
                  objects);
         case 3:
            return new StartWatchingEventProto();
         case 4:
            return new StartWatchingEventProtoBuilder(null);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            return null;
      }
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final boolean hasTimestamp() {
      boolean result;
      if ((this.bitField0 & 1) != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
