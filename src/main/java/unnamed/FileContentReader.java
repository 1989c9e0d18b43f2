/*
 * Reads a whole file into a String through IoUtils.streamToString. The finally block closes the
 * stream quietly even when reading fails. A missing file raises FileNotFoundException to the
 * caller.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class FileContentReader implements FileLoader.ContentReader {
   private static String readFileContents(String resultTracker) throws FileNotFoundException {
      BufferedInputStream bufferedInput = null;

      String i;
      try {
         bufferedInput = new BufferedInputStream(new FileInputStream(resultTracker));
         i = IoUtils.streamToString(bufferedInput);
      } finally {
         IoUtils.closeQuietly((Closeable)bufferedInput);
      }

      return i;
   }

   @Override
   public String read(File desiredResult) throws FileNotFoundException {
      return readFileContents(desiredResult.getPath());
   }
}
