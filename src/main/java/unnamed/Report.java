/*
 * Describes a pending crash report: its file or files, its upload headers, its kind, and how to
 * remove it once it has been sent.
 */
package unnamed;

import java.io.File;
import java.util.Map;

/**
 * A crash report waiting for upload: its files, its upload headers and its kind.
 */
interface Report {
   String getFileName();

   String getIdentifier();

   File getFile();

   File[] getFiles();

   Map<String, String> getCustomHeaders();

   void remove();

   Report.Type getType();

   enum Type {
      /**
       * JAVA is the only kind.
       */
      JAVA
   }
}
