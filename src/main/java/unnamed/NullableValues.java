package unnamed;

public abstract class NullableValues {
   /**
    * Returns its argument unchanged.
    */
   public static Object identity(Object value) {
      return value;
   }

   public static Object nullValue() {
      return null;
   }
}
