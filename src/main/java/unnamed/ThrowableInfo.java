/*
 * Captures a Throwable's localized message, class name and transformed stack trace. It recurses
 * through getCause, so the whole chain becomes linked ThrowableInfo nodes, with the same
 * transformer applied at every level. SessionProtoEncoder reads these public fields when it sizes
 * and writes throwables.
 */
package unnamed;

class ThrowableInfo {
   public final String message;
   public final String className;
   public final StackTraceElement[] stackTrace;
   public final ThrowableInfo cause;

   public ThrowableInfo(Throwable throwable, StackTraceTransformer transformer) {
      this.message = throwable.getLocalizedMessage();
      this.className = throwable.getClass().getName();
      this.stackTrace = transformer.transform(throwable.getStackTrace());
      Throwable cause = throwable.getCause();
      if(cause != null) {
         this.cause = new ThrowableInfo(cause, transformer);
      } else {
         this.cause = null;
      }

   }
}
