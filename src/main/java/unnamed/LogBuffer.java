/*
 * Keeps a crash event's pending log text as UTF-8 bytes until the event takes it and clears it.
 */
package unnamed;

import com.google.protobuf.ByteString;

/**
 * Holds the log text that the next crash event takes along; the event clears it once taken.
 */
class LogBuffer {
   private ByteString log;

   public LogBuffer(String log) {
      // A null or empty string both store null, so "" and a missing log look the same to the
      // event.
      this.log = log == null || log.isEmpty()?null:ByteString.copyFromUtf8(log);
   }

   /**
    * Null when there is no log text, so the event leaves its log field out.
    */
   public synchronized ByteString getLogAsBytes() {
      return this.log;
   }

   public synchronized void clearLog() {
      this.log = null;
   }
}
