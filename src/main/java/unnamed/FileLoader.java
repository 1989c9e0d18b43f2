/*
 * Declares only the ContentReader contract: read turns a stored file into text and may report a
 * missing file.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Holds the reader contract for loading a stored file's text.
 */
final class FileLoader {
   private FileLoader() {
   }

   interface ContentReader {
      String read(File file) throws FileNotFoundException;
   }
}
