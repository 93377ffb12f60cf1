/*
 * Message type with one shared default instance, created and registered through v7e.E at class
 * load. newBuilder() and the getters start from that instance, and J dispatches on op to return a
 * marker byte, a v7e.B result, new instances, a new xzd or the default instance.
 */
package unnamed;

public final class ProtoMessage extends v7e implements cae {
   private i0e policy;
   /**
    * Starts as l6e.zzb, so getData() never returns null before setData is called.
    */
   private l6e data = l6e.zzb;
   private static final ProtoMessage DEFAULT_INSTANCE;
   private int count;
   /**
    * Bit 1 is set by setPolicy to record that a policy was given.
    */
   private int flags;

   public static xzd newBuilder() {
      return (xzd) DEFAULT_INSTANCE.k();
   }

   public static ProtoMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static ProtoMessage getInstance() {
      return DEFAULT_INSTANCE;
   }

   public final int getCount() {
      return this.count;
   }

   public final i0e getPolicy() {
      i0e policy = this.policy;
      // An unset policy reads as i0e.P() rather than null.
      return policy == null ? i0e.P() : policy;
   }

   public final l6e getData() {
      return this.data;
   }

   public static void setPolicy(ProtoMessage protoMessage, i0e policy) {
      // getClass() throws NullPointerException on a null policy before anything is assigned, so
      // the field and flags stay unchanged.
      policy.getClass();
      protoMessage.policy = policy;
      protoMessage.flags |= 1;
   }

   /**
    * Unlike setPolicy, this setter has no null check and sets no flags bit.
    */
   public static void setData(ProtoMessage protoMessage, l6e data) {
      protoMessage.data = data;
   }

   static {
      ProtoMessage defaultInstance = new ProtoMessage();
      DEFAULT_INSTANCE = defaultInstance;
      v7e.E(ProtoMessage.class, defaultInstance);
   }

   @Override
   public final Object J(int op, Object arg0, Object arg1) {
      // op is shifted by one: op 1 gives byte 1, op 3 the v7e.B result, op 4 a new message, op 5 a
      // new xzd, op 6 the default instance, and op 2 or any other value gives null.
      switch (op - 1) {
         case 0:
            return (byte) 1;

         case 2:
            Object[] objects = new Object[]{"", "", "", ""};
            return v7e.B(DEFAULT_INSTANCE, "", objects);

         case 3:
            return new ProtoMessage();

         case 4:
            return new xzd(null);

         case 5:
            return DEFAULT_INSTANCE;

         default:
            return null;
      }
   }
}
