/*
 * Wraps one report file as a Report of type JAVA, whose file list holds only that file. Caller
 * headers are copied; an empty file (File.length also returns 0 for a missing one) also gets
 * DefaultHeaders, which replace any caller entries with the same keys.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class FileReport implements Report {
   private final File reportFile;
   private final File[] files;
   private final Map<String, String> customHeaders;

   public FileReport(File report) {
      this(report, Collections.emptyMap());
   }

   public FileReport(File report, Map<String, String> headers) {
      this.reportFile = report;
      this.files = new File[]{report};
      this.customHeaders = new HashMap<>(headers);
      if(this.reportFile.length() == 0L) {
         this.customHeaders.putAll(DefaultHeaders.HEADERS);
      }

   }

   @Override
   public String getFileName() {
      return this.getFile().getName();
   }

   @Override
   public String getIdentifier() {
      String s = this.getFileName();
      // 46 is the char code of '.', so "abc.cls" gives "abc". A name without a dot makes
      // lastIndexOf return -1, and substring then throws.
      return s.substring(0, s.lastIndexOf(46));
   }

   @Override
   public File getFile() {
      return this.reportFile;
   }

   @Override
   public File[] getFiles() {
      return this.files;
   }

   @Override
   public Map<String, String> getCustomHeaders() {
      // Callers get a read-only view, so only the constructor changes these headers.
      return Collections.unmodifiableMap(this.customHeaders);
   }

   @Override
   public void remove() {
      Logger.getLogger().log("CrashlyticsCore", "Removing report at " + this.reportFile.getPath());
      // The boolean result of delete is ignored, so a failed delete is not reported.
      this.reportFile.delete();
   }

   @Override
   public Report.Type getType() {
      return Report.Type.JAVA;
   }
}
