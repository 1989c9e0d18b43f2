package unnamed;

import android.app.ActivityManager;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Encodes crash and session records as length-delimited messages. Each writer first writes its tag
 * with wire type 2 and the byte length from the matching size method, then the fields. The size
 * and write methods must list the same fields, numbers, types and skip conditions. If they differ,
 * the length prefix no longer matches the bytes that follow, and everything after it misparses.
 */
class SessionProtoEncoder {
   private static final ByteString ZERO_VALUE = ByteString.copyFromUtf8("0");
   private static final ByteString UNITY_NAME = ByteString.copyFromUtf8("Unity");

   /**
    * Fixed header of two "0" strings and a zero, so its size never changes. With one-byte tags
    * each "0" field takes 3 bytes (tag, length 1, one byte) and the zero uint64 takes 2, giving 8.
    */
   private static int sizeOfSessionHeader() {
      int result = 0;
      result += CodedOutputStream.computeBytesSize(1, ZERO_VALUE);
      result += CodedOutputStream.computeBytesSize(2, ZERO_VALUE);
      return result + CodedOutputStream.computeUInt64Size(3, 0L);
   }

   /**
    * Null byte strings and a null map add nothing here. writeSessionEvent has to emit exactly the
    * fields counted.
    */
   private static int sizeOfSessionEvent(int desiredResult, ByteString currentObject, int valueAdded, long fields, long value, boolean path, Map<DeviceIdentifiers.Type, String> resultTracker, int field, ByteString newScratch, ByteString trailingField) {
      int result = 0;
      result += CodedOutputStream.computeEnumSize(3, desiredResult);
      result += (currentObject == null?0:CodedOutputStream.computeBytesSize(4, currentObject));
      result += CodedOutputStream.computeUInt32Size(5, valueAdded);
      result += CodedOutputStream.computeUInt64Size(6, fields);
      result += CodedOutputStream.computeUInt64Size(7, value);
      result += CodedOutputStream.computeBoolSize(10, path);
      // Each entry is a nested message under field 11, costing tag + varint length + body. For
      // example, a 20-byte body costs 1 + 1 + 20 = 22 bytes.
      if(resultTracker != null) {
         for(Map.Entry<DeviceIdentifiers.Type, String> entry : resultTracker.entrySet()) {
            int size = sizeOfCustomAttribute(entry.getKey(), entry.getValue());
            result += CodedOutputStream.computeTagSize(11);
            result += CodedOutputStream.computeRawVarint32Size(size);
            result += size;
         }
      }

      result += CodedOutputStream.computeUInt32Size(12, field);
      result += (newScratch == null?0:CodedOutputStream.computeBytesSize(13, newScratch));
      result += (trailingField == null?0:CodedOutputStream.computeBytesSize(14, trailingField));
      return result;
   }

   /**
    * Mirrors writeEvent: fields 1 and 2, the crash event under 3, device info under 5, and the log
    * under 6 only when log bytes exist. The single int size feeds both the crash event's field 4
    * and device info's field 4, as writeEvent does.
    */
   private static int sizeOfEvent(long desiredResult, String currentObject, ThrowableInfo valueAdded, Thread fields, StackTraceElement[] value, Thread[] path, List<StackTraceElement[]> resultTracker, int field, Map<String, String> newScratch, ActivityManager.RunningAppProcessInfo processInfo, int size, ByteString index, ByteString depth, Float startIndexInclusive, int endIndexExclusive, boolean oldOffset, long byteCount, long scratch, ByteString newOffset) {
      int result = 0;
      result += CodedOutputStream.computeUInt64Size(1, desiredResult);
      result += CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(currentObject));
      int messageSize = sizeOfCrashEvent(valueAdded, fields, value, path, resultTracker, field, index, depth, newScratch, processInfo, size);
      result += CodedOutputStream.computeTagSize(3);
      result += CodedOutputStream.computeRawVarint32Size(messageSize);
      result += messageSize;
      messageSize = sizeOfDeviceInfo(startIndexInclusive, endIndexExclusive, oldOffset, size, byteCount, scratch);
      result += CodedOutputStream.computeTagSize(5);
      result += CodedOutputStream.computeRawVarint32Size(messageSize);
      result += messageSize;
      if(newOffset != null) {
         messageSize = sizeOfLogData(newOffset);
         result += CodedOutputStream.computeTagSize(6);
         result += CodedOutputStream.computeRawVarint32Size(messageSize);
         result += messageSize;
      }

      return result;
   }

   /**
    * The enum value written is the type's protoIndex, so reordering the enum constants does not
    * change the encoding.
    */
   private static int sizeOfCustomAttribute(DeviceIdentifiers.Type desiredResult, String currentObject) {
      int result = CodedOutputStream.computeEnumSize(1, desiredResult.protoIndex);
      return result + CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(currentObject));
   }

   /**
    * Field 1 appears only for a non-null Float. Field 2 uses zigzag sint32, so small negative
    * values stay short.
    */
   private static int sizeOfDeviceInfo(Float desiredResult, int currentObject, boolean valueAdded, int fields, long value, long path) {
      int result = 0;
      if(desiredResult != null) {
         result += CodedOutputStream.computeFloatSize(1, desiredResult.floatValue());
      }

      result += CodedOutputStream.computeSInt32Size(2, currentObject);
      result += CodedOutputStream.computeBoolSize(3, valueAdded);
      result += CodedOutputStream.computeUInt32Size(4, fields);
      result += CodedOutputStream.computeUInt64Size(5, value);
      result += CodedOutputStream.computeUInt64Size(6, path);
      return result;
   }

   /**
    * Native frames put max(line, 0) in field 1. Other frames put 0 there and carry a positive line
    * number in field 4. Field 3 is present only when the file name is known.
    */
   private static int sizeOfFrame(StackTraceElement desiredResult, boolean currentObject) {
      int result = 0;
      result += CodedOutputStream.computeUInt64Size(1, desiredResult.isNativeMethod()?(long)Math.max(desiredResult.getLineNumber(), 0):0L);
      result += CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(desiredResult.getClassName() + "." + desiredResult.getMethodName()));
      if(desiredResult.getFileName() != null) {
         result += CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(desiredResult.getFileName()));
      }

      if(!desiredResult.isNativeMethod() && desiredResult.getLineNumber() > 0) {
         result += CodedOutputStream.computeUInt64Size(4, (long)desiredResult.getLineNumber());
      }

      result += CodedOutputStream.computeUInt32Size(5, currentObject?2:0);
      return result;
   }

   /**
    * A null value counts as an empty string, matching writeCustomAttributes.
    */
   private static int sizeOfAttribute(String desiredResult, String currentObject) {
      int result = CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(desiredResult));
      return result + CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(currentObject != null?currentObject:""));
   }

   /**
    * Each stack frame is a nested message under field 3, sized with the same flag that writeThread
    * passes to writeFrame.
    */
   private static int sizeOfThread(Thread desiredResult, StackTraceElement[] currentObject, int valueAdded, boolean fields) {
      int result = CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(desiredResult.getName()));
      result += CodedOutputStream.computeUInt32Size(2, valueAdded);
      for(StackTraceElement elem : currentObject) {
         int size = sizeOfFrame(elem, fields);
         result += CodedOutputStream.computeTagSize(3);
         result += CodedOutputStream.computeRawVarint32Size(size);
         result += size;
      }

      return result;
   }

   /**
    * Body of the nested message written under field 5 of app info.
    */
   private static int sizeOfField(ByteString desiredResult) {
      return 0 + CodedOutputStream.computeBytesSize(1, desiredResult);
   }

   private static int sizeOfNameAndValue(ByteString desiredResult, ByteString currentObject) {
      int result = 0;
      result += CodedOutputStream.computeUInt64Size(1, 0L);
      result += CodedOutputStream.computeUInt64Size(2, 0L);
      result += CodedOutputStream.computeBytesSize(3, desiredResult);
      if(currentObject != null) {
         result += CodedOutputStream.computeBytesSize(4, currentObject);
      }

      return result;
   }

   /**
    * Field 1 is the constant 3 in both this method and writeIdentifiers, so the two must change
    * together.
    */
   private static int sizeOfIdentifiers(ByteString desiredResult, ByteString currentObject, boolean valueAdded) {
      int result = 0;
      result += CodedOutputStream.computeEnumSize(1, 3);
      result += CodedOutputStream.computeBytesSize(2, desiredResult);
      result += CodedOutputStream.computeBytesSize(3, currentObject);
      result += CodedOutputStream.computeBoolSize(4, valueAdded);
      return result;
   }

   /**
    * The parameter order differs from the field numbers: desiredResult is field 1, valueAdded is
    * 2, fields is 3, currentObject is nested under 5, and value is 6. Fields 8 and 9 appear only
    * when resultTracker is non-null.
    */
   private static int sizeOfAppInfo(ByteString desiredResult, ByteString currentObject, ByteString valueAdded, ByteString fields, ByteString value, int path, ByteString resultTracker) {
      int result = 0;
      result += CodedOutputStream.computeBytesSize(1, desiredResult);
      result += CodedOutputStream.computeBytesSize(2, valueAdded);
      result += CodedOutputStream.computeBytesSize(3, fields);
      int size = sizeOfField(currentObject);
      result += CodedOutputStream.computeTagSize(5);
      result += CodedOutputStream.computeRawVarint32Size(size);
      result += size;
      result += CodedOutputStream.computeBytesSize(6, value);
      if(resultTracker != null) {
         result += CodedOutputStream.computeBytesSize(8, UNITY_NAME);
         result += CodedOutputStream.computeBytesSize(9, resultTracker);
      }

      result += CodedOutputStream.computeEnumSize(10, path);
      return result;
   }

   /**
    * Causes nest under field 6 while the depth is below the limit. At the limit, only the number
    * of remaining causes goes into field 7. With limit 8 and a chain of 10, throwables 1–8 nest
    * and the 8th records a count of 2.
    */
   private static int sizeOfThrowable(ThrowableInfo desiredResult, int currentObject, int valueAdded) {
      int result = CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(desiredResult.className));
      String message = desiredResult.message;
      if(message != null) {
         result += CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(message));
      }

      for(StackTraceElement element : desiredResult.stackTrace) {
         int frameSize = sizeOfFrame(element, true);
         result += CodedOutputStream.computeTagSize(4);
         result += CodedOutputStream.computeRawVarint32Size(frameSize);
         result += frameSize;
      }

      ThrowableInfo cause = desiredResult.cause;
      if(cause != null) {
         if(currentObject < valueAdded) {
            int causeSize = sizeOfThrowable(cause, currentObject + 1, valueAdded);
            result += CodedOutputStream.computeTagSize(6);
            result += CodedOutputStream.computeRawVarint32Size(causeSize);
            result += causeSize;
         } else {
            // Past the depth limit only the number of remaining causes is recorded
            int count = 0;
            while(cause != null) {
               cause = cause.cause;
               ++count;
            }

            result += CodedOutputStream.computeUInt32Size(7, count);
         }
      }

      return result;
   }

   /**
    * The crashing thread comes first with 4 in field 2, then the others in index order with 0.
    * value must hold at least as many traces as fields has threads, aligned by index. The
    * throwable starts at depth 1 with path as the cause limit.
    */
   private static int sizeOfCrashThreads(ThrowableInfo desiredResult, Thread currentObject, StackTraceElement[] valueAdded, Thread[] fields, List<StackTraceElement[]> value, int path, ByteString resultTracker, ByteString newScratch) {
      int result = 0;
      int size = sizeOfThread(currentObject, valueAdded, 4, true);
      result += CodedOutputStream.computeTagSize(1);
      result += CodedOutputStream.computeRawVarint32Size(size);
      result += size;
      int threadCount = fields.length;

      for(int threadIndex = 0; threadIndex < threadCount; ++threadIndex) {
         int threadSize = sizeOfThread(fields[threadIndex], value.get(threadIndex), 0, false);
         result += CodedOutputStream.computeTagSize(1);
         result += CodedOutputStream.computeRawVarint32Size(threadSize);
         result += threadSize;
      }

      int other = sizeOfThrowable(desiredResult, 1, path);
      result += CodedOutputStream.computeTagSize(2);
      result += CodedOutputStream.computeRawVarint32Size(other);
      result += other;
      other = sizeOfSessionHeader();
      result += CodedOutputStream.computeTagSize(3);
      result += CodedOutputStream.computeRawVarint32Size(other);
      result += other;
      other = sizeOfNameAndValue(resultTracker, newScratch);
      result += CodedOutputStream.computeTagSize(3);
      result += CodedOutputStream.computeRawVarint32Size(other);
      result += other;
      return result;
   }

   /**
    * Each attribute entry is a nested message under field 2. Field 3 appears only when process
    * info is given and is true when importance is not 100, the foreground level.
    */
   private static int sizeOfCrashEvent(ThrowableInfo desiredResult, Thread currentObject, StackTraceElement[] valueAdded, Thread[] fields, List<StackTraceElement[]> value, int path, ByteString resultTracker, ByteString newScratch, Map<String, String> field, ActivityManager.RunningAppProcessInfo index, int desiredAttributeKey) {
      int threadsSize = sizeOfCrashThreads(desiredResult, currentObject, valueAdded, fields, value, path, resultTracker, newScratch);
      int result = 0;
      result += CodedOutputStream.computeTagSize(1);
      result += CodedOutputStream.computeRawVarint32Size(threadsSize);
      result += threadsSize;
      if(field != null) {
         for(Map.Entry<String, String> entry : field.entrySet()) {
            int entrySize = sizeOfAttribute(entry.getKey(), entry.getValue());
            result += CodedOutputStream.computeTagSize(2);
            result += CodedOutputStream.computeRawVarint32Size(entrySize);
            result += entrySize;
         }
      }

      if(index != null) {
         result += CodedOutputStream.computeBoolSize(3, index.importance != 100);
      }

      result += CodedOutputStream.computeUInt32Size(4, desiredAttributeKey);
      return result;
   }

   /**
    * Lets optional string fields be skipped in both size and write when absent.
    */
   private static ByteString toBytesOrNull(String desiredResult) {
      return desiredResult == null?null:ByteString.copyFromUtf8(desiredResult);
   }

   /**
    * The tag number is chosen by the caller: 3 inside a thread, 4 inside a throwable.
    */
   private static void writeFrame(CodedOutputStream desiredResult, int currentObject, StackTraceElement valueAdded, boolean fields) throws IOException {
      desiredResult.writeTag(currentObject, 2);
      desiredResult.writeRawVarint32(sizeOfFrame(valueAdded, fields));
      desiredResult.writeUInt64(1, valueAdded.isNativeMethod()?(long)Math.max(valueAdded.getLineNumber(), 0):0L);
      desiredResult.writeBytes(2, ByteString.copyFromUtf8(valueAdded.getClassName() + "." + valueAdded.getMethodName()));
      if(valueAdded.getFileName() != null) {
         desiredResult.writeBytes(3, ByteString.copyFromUtf8(valueAdded.getFileName()));
      }

      if(!valueAdded.isNativeMethod() && valueAdded.getLineNumber() > 0) {
         desiredResult.writeUInt64(4, (long)valueAdded.getLineNumber());
      }

      desiredResult.writeUInt32(5, fields?4:0);
   }

   /**
    * Strings are converted once, so the size pass and the write pass see the same bytes.
    */
   public static void writeSessionEvent(CodedOutputStream desiredResult, int currentObject, String valueAdded, int fields, long value, long path, boolean resultTracker, Map<DeviceIdentifiers.Type, String> newScratch, int field, String index, String depth) throws IOException {
      ByteString valueAddedBytes = toBytesOrNull(valueAdded);
      ByteString depthBytes = toBytesOrNull(depth);
      ByteString indexBytes = toBytesOrNull(index);
      desiredResult.writeTag(9, 2);
      desiredResult.writeRawVarint32(sizeOfSessionEvent(currentObject, valueAddedBytes, fields, value, path, resultTracker, newScratch, field, indexBytes, depthBytes));
      desiredResult.writeEnum(3, currentObject);
      if(valueAddedBytes != null) {
         desiredResult.writeBytes(4, valueAddedBytes);
      }

      desiredResult.writeUInt32(5, fields);
      desiredResult.writeUInt64(6, value);
      desiredResult.writeUInt64(7, path);
      desiredResult.writeBool(10, resultTracker);
      if(newScratch != null) {
         for(Map.Entry<DeviceIdentifiers.Type, String> entry : newScratch.entrySet()) {
            desiredResult.writeTag(11, 2);
            desiredResult.writeRawVarint32(sizeOfCustomAttribute(entry.getKey(), entry.getValue()));
            desiredResult.writeEnum(1, entry.getKey().protoIndex);
            desiredResult.writeBytes(2, ByteString.copyFromUtf8(entry.getValue()));
         }
      }

      desiredResult.writeUInt32(12, field);
      if(indexBytes != null) {
         desiredResult.writeBytes(13, indexBytes);
      }

      if(depthBytes != null) {
         desiredResult.writeBytes(14, depthBytes);
      }
   }

   /**
    * The log is read and then cleared before anything is encoded. Its content therefore belongs
    * only to this event, and it is gone even if encoding fails later. Hyphens are stripped from
    * oldOffset, so "ab-cd" becomes "abcd". The cause depth limit is 8.
    */
   public static void writeEvent(CodedOutputStream desiredResult, long currentObject, String valueAdded, ThrowableInfo fields, Thread value, StackTraceElement[] path, Thread[] resultTracker, List<StackTraceElement[]> newScratch, Map<String, String> field, LogBuffer index, ActivityManager.RunningAppProcessInfo depth, int startIndexInclusive, String endIndexExclusive, String oldOffset, Float byteCount, int scratch, boolean newOffset, long currentSize, long currTextLength) throws IOException {
      ByteString endIndexBytes = ByteString.copyFromUtf8(endIndexExclusive);
      ByteString oldOffsetBytes = oldOffset == null?null:ByteString.copyFromUtf8(oldOffset.replace("-", ""));
      ByteString logBytes = index.getLogAsBytes();
      if(logBytes == null) {
         Logger.getLogger().log("CrashlyticsCore", "No log data to include with this event.");
      }

      index.clearLog();
      desiredResult.writeTag(10, 2);
      desiredResult.writeRawVarint32(sizeOfEvent(currentObject, valueAdded, fields, value, path, resultTracker, newScratch, 8, field, depth, startIndexInclusive, endIndexBytes, oldOffsetBytes, byteCount, scratch, newOffset, currentSize, currTextLength, logBytes));
      desiredResult.writeUInt64(1, currentObject);
      desiredResult.writeBytes(2, ByteString.copyFromUtf8(valueAdded));
      writeCrashEvent(desiredResult, fields, value, path, resultTracker, newScratch, 8, endIndexBytes, oldOffsetBytes, field, depth, startIndexInclusive);
      writeDeviceInfo(desiredResult, byteCount, scratch, newOffset, startIndexInclusive, currentSize, currTextLength);
      writeLogData(desiredResult, logBytes);
   }

   private static void writeDeviceInfo(CodedOutputStream desiredResult, Float currentObject, int valueAdded, boolean fields, int value, long path, long resultTracker) throws IOException {
      desiredResult.writeTag(5, 2);
      desiredResult.writeRawVarint32(sizeOfDeviceInfo(currentObject, valueAdded, fields, value, path, resultTracker));
      if(currentObject != null) {
         desiredResult.writeFloat(1, currentObject.floatValue());
      }

      desiredResult.writeSInt32(2, valueAdded);
      desiredResult.writeBool(3, fields);
      desiredResult.writeUInt32(4, value);
      desiredResult.writeUInt64(5, path);
      desiredResult.writeUInt64(6, resultTracker);
   }

   /**
    * Writes fields 1–3 directly, with no enclosing tag or length. valueAdded goes to field 1 and
    * currentObject to field 2.
    */
   public static void writeIdentity(CodedOutputStream desiredResult, String currentObject, String valueAdded, long fields) throws IOException {
      desiredResult.writeBytes(1, ByteString.copyFromUtf8(valueAdded));
      desiredResult.writeBytes(2, ByteString.copyFromUtf8(currentObject));
      desiredResult.writeUInt64(3, fields);
   }

   /**
    * A null key is written as an empty string. Fields 2 and 3 are omitted when null, and the size
    * is computed inline under the same conditions.
    */
   public static void writeKeyValue(CodedOutputStream desiredResult, String currentObject, String valueAdded, String fields) throws IOException {
      ByteString key = ByteString.copyFromUtf8(currentObject == null?"":currentObject);
      ByteString value = toBytesOrNull(valueAdded);
      ByteString fieldsBytes = toBytesOrNull(fields);
      int result = 0;
      result += CodedOutputStream.computeBytesSize(1, key);
      if(valueAdded != null) {
         result += CodedOutputStream.computeBytesSize(2, value);
      }

      if(fields != null) {
         result += CodedOutputStream.computeBytesSize(3, fieldsBytes);
      }

      desiredResult.writeTag(6, 2);
      desiredResult.writeRawVarint32(result);
      desiredResult.writeBytes(1, key);
      if(valueAdded != null) {
         desiredResult.writeBytes(2, value);
      }

      if(fields != null) {
         desiredResult.writeBytes(3, fieldsBytes);
      }

   }

   /**
    * All strings except newScratch are converted unconditionally. Field 5 is a nested message
    * whose only field 1 holds valueAdded.
    */
   public static void writeAppInfo(CodedOutputStream desiredResult, String currentObject, String valueAdded, String fields, String value, String path, int resultTracker, String newScratch) throws IOException {
      ByteString currentObjectBytes = ByteString.copyFromUtf8(currentObject);
      ByteString valueAddedBytes = ByteString.copyFromUtf8(valueAdded);
      ByteString fieldsBytes = ByteString.copyFromUtf8(fields);
      ByteString valueBytes = ByteString.copyFromUtf8(value);
      ByteString pathBytes = ByteString.copyFromUtf8(path);
      ByteString newScratchBytes;
      if(newScratch != null) {
         newScratchBytes = ByteString.copyFromUtf8(newScratch);
      } else {
         newScratchBytes = null;
      }

      desiredResult.writeTag(7, 2);
      desiredResult.writeRawVarint32(sizeOfAppInfo(currentObjectBytes, valueAddedBytes, fieldsBytes, valueBytes, pathBytes, resultTracker, newScratchBytes));
      desiredResult.writeBytes(1, currentObjectBytes);
      desiredResult.writeBytes(2, fieldsBytes);
      desiredResult.writeBytes(3, valueBytes);
      desiredResult.writeTag(5, 2);
      desiredResult.writeRawVarint32(sizeOfField(valueAddedBytes));
      desiredResult.writeBytes(1, valueAddedBytes);
      desiredResult.writeBytes(6, pathBytes);
      if(newScratchBytes != null) {
         desiredResult.writeBytes(8, UNITY_NAME);
         desiredResult.writeBytes(9, newScratchBytes);
      }

      desiredResult.writeEnum(10, resultTracker);
   }

   /**
    * Field order and the constant 3 must match sizeOfIdentifiers.
    */
   public static void writeIdentifiers(CodedOutputStream desiredResult, String currentObject, String valueAdded, boolean fields) throws IOException {
      ByteString advertisingId = ByteString.copyFromUtf8(currentObject);
      ByteString fid = ByteString.copyFromUtf8(valueAdded);
      desiredResult.writeTag(8, 2);
      desiredResult.writeRawVarint32(sizeOfIdentifiers(advertisingId, fid, fields));
      desiredResult.writeEnum(1, 3);
      desiredResult.writeBytes(2, advertisingId);
      desiredResult.writeBytes(3, fid);
      desiredResult.writeBool(4, fields);
   }

   /**
    * fields lands in field 2, and value controls each frame's field 5.
    */
   private static void writeThread(CodedOutputStream desiredResult, Thread currentObject, StackTraceElement[] valueAdded, int fields, boolean value) throws IOException {
      desiredResult.writeTag(1, 2);
      desiredResult.writeRawVarint32(sizeOfThread(currentObject, valueAdded, fields, value));
      desiredResult.writeBytes(1, ByteString.copyFromUtf8(currentObject.getName()));
      desiredResult.writeUInt32(2, fields);
      for(StackTraceElement elem : valueAdded) {
         writeFrame(desiredResult, 3, elem, value);
      }

   }

   /**
    * An empty map writes nothing, which matches the size loop adding 0.
    */
   private static void writeCustomAttributes(CodedOutputStream desiredResult, Map<String, String> currentObject) throws IOException {
      for(Map.Entry<String, String> entry : currentObject.entrySet()) {
         desiredResult.writeTag(2, 2);
         desiredResult.writeRawVarint32(sizeOfAttribute(entry.getKey(), entry.getValue()));
         desiredResult.writeBytes(1, ByteString.copyFromUtf8(entry.getKey()));
         String val = entry.getValue();
         if(val == null) {
            val = "";
         }

         desiredResult.writeBytes(2, ByteString.copyFromUtf8(val));
      }

   }

   /**
    * Null log bytes mean field 6 is absent, as in sizeOfEvent.
    */
   private static void writeLogData(CodedOutputStream desiredResult, ByteString currentObject) throws IOException {
      if(currentObject != null) {
         desiredResult.writeTag(6, 2);
         desiredResult.writeRawVarint32(sizeOfLogData(currentObject));
         desiredResult.writeBytes(1, currentObject);
      }

   }

   /**
    * value is this throwable's own tag: 2 at the top, 6 for a nested cause.
    */
   private static void writeThrowable(CodedOutputStream desiredResult, ThrowableInfo currentObject, int valueAdded, int fields, int value) throws IOException {
      desiredResult.writeTag(value, 2);
      desiredResult.writeRawVarint32(sizeOfThrowable(currentObject, valueAdded, fields));
      desiredResult.writeBytes(1, ByteString.copyFromUtf8(currentObject.className));
      String message = currentObject.message;
      if(message != null) {
         desiredResult.writeBytes(3, ByteString.copyFromUtf8(message));
      }

      int count = 0;
      for(StackTraceElement element : currentObject.stackTrace) {
         writeFrame(desiredResult, 4, element, true);
      }

      ThrowableInfo cause = currentObject.cause;
      if(cause != null) {
         if(valueAdded < fields) {
            writeThrowable(desiredResult, cause, valueAdded + 1, fields, 6);
         } else {
            while(cause != null) {
               cause = cause.cause;
               ++count;
            }

            desiredResult.writeUInt32(7, count);
         }
      }

   }

   /**
    * The throwable sits under tag 2, the fixed header under 3, and the name/value message under 4,
    * in this order. Field 4 of that message is written only when non-null.
    */
   private static void writeCrashThreads(CodedOutputStream desiredResult, ThrowableInfo currentObject, Thread valueAdded, StackTraceElement[] fields, Thread[] value, List<StackTraceElement[]> path, int resultTracker, ByteString newScratch, ByteString field) throws IOException {
      desiredResult.writeTag(1, 2);
      desiredResult.writeRawVarint32(sizeOfCrashThreads(currentObject, valueAdded, fields, value, path, resultTracker, newScratch, field));
      writeThread(desiredResult, valueAdded, fields, 4, true);
      int threadCount = value.length;

      for(int threadIndex = 0; threadIndex < threadCount; ++threadIndex) {
         writeThread(desiredResult, value[threadIndex], path.get(threadIndex), 0, false);
      }

      writeThrowable(desiredResult, currentObject, 1, resultTracker, 2);
      desiredResult.writeTag(3, 2);
      desiredResult.writeRawVarint32(sizeOfSessionHeader());
      desiredResult.writeBytes(1, ZERO_VALUE);
      desiredResult.writeBytes(2, ZERO_VALUE);
      desiredResult.writeUInt64(3, 0L);
      desiredResult.writeTag(4, 2);
      desiredResult.writeRawVarint32(sizeOfNameAndValue(newScratch, field));
      desiredResult.writeUInt64(1, 0L);
      desiredResult.writeUInt64(2, 0L);
      desiredResult.writeBytes(3, newScratch);
      if(field != null) {
         desiredResult.writeBytes(4, field);
      }

   }

   /**
    * The attribute loop is skipped for a null or empty map. Either way this adds no bytes, which
    * agrees with sizeOfCrashEvent.
    */
   private static void writeCrashEvent(CodedOutputStream desiredResult, ThrowableInfo currentObject, Thread valueAdded, StackTraceElement[] fields, Thread[] value, List<StackTraceElement[]> path, int resultTracker, ByteString newScratch, ByteString field, Map<String, String> index, ActivityManager.RunningAppProcessInfo depth, int startIndexInclusive) throws IOException {
      desiredResult.writeTag(3, 2);
      desiredResult.writeRawVarint32(sizeOfCrashEvent(currentObject, valueAdded, fields, value, path, resultTracker, newScratch, field, index, depth, startIndexInclusive));
      writeCrashThreads(desiredResult, currentObject, valueAdded, fields, value, path, resultTracker, newScratch, field);
      if(index != null && !index.isEmpty()) {
         writeCustomAttributes(desiredResult, index);
      }

      if(depth != null) {
         desiredResult.writeBool(3, depth.importance != 100);
      }

      desiredResult.writeUInt32(4, startIndexInclusive);
   }

   private static int sizeOfLogData(ByteString currentObject) {
      return CodedOutputStream.computeBytesSize(1, currentObject);
   }
}
