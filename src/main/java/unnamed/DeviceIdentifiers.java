/*
 * Groups the identifier kinds in a nested enum; the holder class itself cannot be instantiated.
 */
package unnamed;

/**
 * Kinds of device identifier that a session event carries, keyed by their encoded enum value.
 */
final class DeviceIdentifiers {
   private DeviceIdentifiers() {
   }

   /**
    * protoIndex is the value written, not the ordinal; 0 stays free for an unknown kind.
    */
   enum Type {
      ANDROID_ID(1),
      INSTALLATION_ID(2),
      ADVERTISING_ID(3);

      /**
       * Gives each kind a fixed number, so reordering the constants leaves the written values
       * unchanged; ADVERTISING_ID writes 3 while its ordinal is 2.
       */
      public final int protoIndex;

      Type(int protoIndex) {
         this.protoIndex = protoIndex;
      }
   }
}
