/*
 * Plain JUnit tests of the crash-report file helpers, each run on files created in a temporary
 * folder. They cover how FileReport derives its identifier and headers and removes its file, how
 * FileTrimmer cuts a directory down to a limit in comparator order, and how FileContentReader
 * reads UTF-8 text, closes the file and passes on a missing file.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assume.assumeNotNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CrashFilesTest {
   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   File file(String name, String text) throws IOException {
      File f = dir.newFile(name);
      try(FileOutputStream out = new FileOutputStream(f)) {
         out.write(text.getBytes("UTF-8"));
      }
      return f;
   }

   @Test
   public void fileReportKeepsCallerHeadersUnlessEmptyAndRemoves() throws IOException {
      // Uses one of the default header keys so that the caller's value "mine" collides with a
      // default.
      String key = DefaultHeaders.HEADERS.keySet().iterator().next();
      Map<String, String> headers = new HashMap<>(Collections.singletonMap(key, "mine"));
      headers.put("own", "1");
      // The identifier is the file name without its final ".cls", so "abc.v2.cls" becomes
      // "abc.v2".
      FileReport full = new FileReport(file("abc.v2.cls", "data"), headers);
      assertEquals("abc.v2", full.getIdentifier());
      assertEquals(headers, full.getCustomHeaders());
      // For an empty file, the defaults are laid over the caller's headers. On the shared key the
      // default value replaces "mine", while "own" is kept.
      FileReport empty = new FileReport(file("e.cls", ""), headers);
      Map<String, String> merged = new HashMap<>(headers);
      merged.putAll(DefaultHeaders.HEADERS);
      assertEquals(merged, empty.getCustomHeaders());
      full.remove();
      assertFalse(full.getFile().exists());
   }

   @Test
   public void fileTrimmerKeepsLimitDeletingInComparatorOrder() throws IOException {
      for(int i = 0; i < 10; i++) {
         file("f" + i, "");
      }
      // With 10 files and a limit of 12, nothing is deleted and the count returned is 10. With a
      // limit of 4, the return value is the 4 files kept.
      assertEquals(10, FileTrimmer.trimFiles(dir.getRoot(), 12, null));
      // reverseOrder sorts the files f9 down to f0, and files are deleted from the front of that
      // order, so f9 to f4 are removed and f0 to f3 stay.
      assertEquals(4, FileTrimmer.trimFiles(dir.getRoot(), 4, Collections.reverseOrder()));
      String[] left = dir.getRoot().list();
      Arrays.sort(left);
      assertArrayEquals(new String[]{"f0", "f1", "f2", "f3"}, left);
      // A directory that does not exist gives 0 rather than an exception.
      assertEquals(0, FileTrimmer.trimFiles(new File(dir.getRoot(), "missing"), 1, null));
   }

   @Test
   public void fileContentReaderReadsTextAndClosesFile() throws IOException {
      File f = file("r.txt", "h\u00e9llo\nworld");
      assertEquals("h\u00e9llo\nworld", new FileContentReader().read(f));
      // On Linux, /proc/self/fd lists the process's open descriptors. Where the directory does not
      // exist, assumeNotNull skips the rest of the test.
      File[] open = new File("/proc/self/fd").listFiles();
      assumeNotNull((Object) open);
      for(File fd : open) {
         try {
            // No open descriptor may resolve to the file that was read, which shows the reader
            // closed it. Descriptors that cannot be resolved are skipped.
            assertNotEquals(f.getCanonicalPath(), fd.getCanonicalPath());
         } catch (IOException ignored) {
         }
      }
   }

   @Test(expected = FileNotFoundException.class)
   public void fileContentReaderPassesOnMissingFile() throws IOException {
      new FileContentReader().read(new File(dir.getRoot(), "none"));
   }
}
