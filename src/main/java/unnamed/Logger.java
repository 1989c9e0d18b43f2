/*
 * Gives the crash-record classes one shared debug logger that writes through java.util.logging.
 */
package unnamed;

/**
 * Debug log of the crash-record classes, written through java.util.logging so it also runs off-device.
 */
class Logger {
   private static final Logger INSTANCE = new Logger();

   public static Logger getLogger() {
      return INSTANCE;
   }

   public void log(String tag, String message) {
      // Writes at FINE level; under java.util.logging's default INFO level these messages are
      // dropped unless a handler is set to FINE.
      java.util.logging.Logger.getLogger(tag).fine(message);
   }
}
