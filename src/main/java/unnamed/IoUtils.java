/*
 * Reads whole streams into text and closes resources without checked exceptions, so callers need
 * no try/catch of their own.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for FileContentReader; neither declares a checked exception.
 */
final class IoUtils {
   private IoUtils() {
   }

   /**
    * Reads to the end as UTF-8 and leaves the stream open. A read failure is rethrown unchecked.
    */
   public static String streamToString(InputStream stream) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         // Reads at most 8192 bytes per call; a 20000-byte stream takes at least three reads, for
         // example 8192, 8192 and 3616 bytes.
         byte[] buffer = new byte[8192];
         int count;
         // read returns -1 only at the end of the stream; a count of 0 simply loops again.
         while((count = stream.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
         }

         // Decodes only after every byte has been collected, so a multi-byte UTF-8 character that
         // is split across two reads still decodes whole.
         return bytes.toString("UTF-8");
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Ignores a null argument and any IOException from close().
    */
   public static void closeQuietly(Closeable closeable) {
      // A null is skipped, so this can run in a finally block even when opening the resource
      // failed.
      if(closeable != null) {
         try {
            closeable.close();
         } catch (IOException ignored) {
         }
      }
   }
}
