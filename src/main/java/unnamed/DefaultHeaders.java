/*
 * Builds a fixed, read-only map of two report headers once, when the class loads; the private
 * constructor keeps the class from being instantiated.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Upload headers that FileReport merges over the caller's when its file is empty.
 */
final class DefaultHeaders {
   public static final Map<String, String> HEADERS;

   static {
      Map<String, String> headers = new HashMap<>();
      headers.put("X-Report-Type", "java");
      headers.put("X-Report-Format", "protobuf");
      // Because the map is wrapped, a put on HEADERS throws UnsupportedOperationException, so any
      // merge must copy into a map of its own.
      HEADERS = Collections.unmodifiableMap(headers);
   }

   private DefaultHeaders() {
   }
}
