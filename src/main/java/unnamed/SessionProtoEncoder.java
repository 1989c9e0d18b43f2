/*
 * Writes crash-session records in protobuf wire format by hand with CodedOutputStream. Each nested
 * message is written as a field tag with wire type 2, then a varint length, then its fields. The
 * length comes from a sizeOf method that must count exactly the fields its writer emits, in the
 * same conditional cases, or the prefix will not match the bytes that follow. The public writers
 * each emit one top-level message: session event under 9, event under 10, app info under 7,
 * identifiers under 8 and key-value under 6. writeIdentity writes bare fields 1–3 instead. The
 * only shared state is two constant ByteStrings.
 */
package unnamed;

import android.app.ActivityManager;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class SessionProtoEncoder {
   /**
    * The UTF-8 string "0" written as fields 1 and 2 of the constant header message inside the
    * crash threads.
    */
   private static final ByteString ZERO_VALUE = ByteString.copyFromUtf8("0");
   /**
    * Written in app-info field 8, but only when a Unity version is given.
    */
   private static final ByteString UNITY_NAME = ByteString.copyFromUtf8("Unity");

   /**
    * Sizes the constant message that writeCrashThreads writes: two "0" strings and a zero uint64.
    */
   private static int sizeOfSessionHeader() {
      int result = 0;
      result += CodedOutputStream.computeBytesSize(1, ZERO_VALUE);
      result += CodedOutputStream.computeBytesSize(2, ZERO_VALUE);
      return result + CodedOutputStream.computeUInt64Size(3, 0L);
   }

   /**
    * Mirrors writeSessionEvent: a null model, manufacturer or modelClass adds nothing, matching
    * the skipped writes.
    */
   private static int sizeOfSessionEvent(int arch, ByteString model, int processorCount, long totalRam, long diskSpace, boolean emulator, Map<DeviceIdentifiers.Type, String> identifiers, int state, ByteString manufacturer, ByteString modelClass) {
      int result = 0;
      result += CodedOutputStream.computeEnumSize(3, arch);
      result += (model == null?0:CodedOutputStream.computeBytesSize(4, model));
      result += CodedOutputStream.computeUInt32Size(5, processorCount);
      result += CodedOutputStream.computeUInt64Size(6, totalRam);
      result += CodedOutputStream.computeUInt64Size(7, diskSpace);
      result += CodedOutputStream.computeBoolSize(10, emulator);
      if(identifiers != null) {
         for(Map.Entry<DeviceIdentifiers.Type, String> entry : identifiers.entrySet()) {
            int size = sizeOfCustomAttribute(entry.getKey(), entry.getValue());
            // Each identifier is a nested message: tag, varint body length, then the body. A
            // 20-byte body costs 1 + 1 + 20 = 22 bytes, because (11<<3)|2 = 90 and 20 each fit in
            // one varint byte.
            result += CodedOutputStream.computeTagSize(11);
            result += CodedOutputStream.computeRawVarint32Size(size);
            result += size;
         }
      }

      result += CodedOutputStream.computeUInt32Size(12, state);
      result += (manufacturer == null?0:CodedOutputStream.computeBytesSize(13, manufacturer));
      result += (modelClass == null?0:CodedOutputStream.computeBytesSize(14, modelClass));
      return result;
   }

   /**
    * Mirrors writeEvent: fields 1 and 2, the crash event under 3, device info under 5, and the log
    * under 6 only when log bytes exist. The orientation feeds both the crash event's field 4
    * and device info's field 4, as writeEvent does.
    */
   private static int sizeOfEvent(long timestamp, String type, ThrowableInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxCauseDepth, Map<String, String> attributes, ActivityManager.RunningAppProcessInfo processInfo, int orientation, ByteString packageName, ByteString buildId, Float batteryLevel, int batteryVelocity, boolean proximityOn, long ramUsed, long diskUsed, ByteString logBytes) {
      int result = 0;
      result += CodedOutputStream.computeUInt64Size(1, timestamp);
      result += CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(type));
      // messageSize is reused for each nested part in turn. Every part adds its tag, its length
      // varint and its body.
      int messageSize = sizeOfCrashEvent(throwable, thread, stackTrace, otherThreads, otherStackTraces, maxCauseDepth, packageName, buildId, attributes, processInfo, orientation);
      result += CodedOutputStream.computeTagSize(3);
      result += CodedOutputStream.computeRawVarint32Size(messageSize);
      result += messageSize;
      messageSize = sizeOfDeviceInfo(batteryLevel, batteryVelocity, proximityOn, orientation, ramUsed, diskUsed);
      result += CodedOutputStream.computeTagSize(5);
      result += CodedOutputStream.computeRawVarint32Size(messageSize);
      result += messageSize;
      // This null check mirrors writeLogData, which writes nothing for a null log.
      if(logBytes != null) {
         messageSize = sizeOfLogData(logBytes);
         result += CodedOutputStream.computeTagSize(6);
         result += CodedOutputStream.computeRawVarint32Size(messageSize);
         result += messageSize;
      }

      return result;
   }

   /**
    * Body of one identifier entry: the type's protoIndex as an enum in field 1 and the value's
    * UTF-8 bytes in field 2.
    */
   private static int sizeOfCustomAttribute(DeviceIdentifiers.Type type, String value) {
      int result = CodedOutputStream.computeEnumSize(1, type.protoIndex);
      return result + CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(value));
   }

   /**
    * Battery level counts only when present. batteryVelocity uses sint32 zigzag, so -1 encodes as
    * 1 and costs 2 bytes with its tag, not the 11 an int32 would take.
    */
   private static int sizeOfDeviceInfo(Float batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long ramUsed, long diskUsed) {
      int result = 0;
      if(batteryLevel != null) {
         result += CodedOutputStream.computeFloatSize(1, batteryLevel.floatValue());
      }

      result += CodedOutputStream.computeSInt32Size(2, batteryVelocity);
      result += CodedOutputStream.computeBoolSize(3, proximityOn);
      result += CodedOutputStream.computeUInt32Size(4, orientation);
      result += CodedOutputStream.computeUInt64Size(5, ramUsed);
      result += CodedOutputStream.computeUInt64Size(6, diskUsed);
      return result;
   }

   private static int sizeOfFrame(StackTraceElement element, boolean crashed) {
      int result = 0;
      result += CodedOutputStream.computeUInt64Size(1, element.isNativeMethod()?Math.max(element.getLineNumber(), 0):0L);
      // The name is class and method joined by a dot, for example "java.lang.Thread.run".
      result += CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(element.getClassName() + "." + element.getMethodName()));
      if(element.getFileName() != null) {
         result += CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(element.getFileName()));
      }

      if(!element.isNativeMethod() && element.getLineNumber() > 0) {
         result += CodedOutputStream.computeUInt64Size(4, element.getLineNumber());
      }

      result += CodedOutputStream.computeUInt32Size(5, crashed?2:0);
      return result;
   }

   /**
    * A null value is counted as an empty string, matching what writeCustomAttributes writes.
    */
   private static int sizeOfAttribute(String key, String value) {
      int result = CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(key));
      return result + CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(value != null?value:""));
   }

   /**
    * The thread name goes in field 1 and importance in field 2. Each frame is a nested field-3
    * message with its own length prefix.
    */
   private static int sizeOfThread(Thread thread, StackTraceElement[] stackTrace, int importance, boolean crashed) {
      int result = CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(thread.getName()));
      result += CodedOutputStream.computeUInt32Size(2, importance);
      for(StackTraceElement elem : stackTrace) {
         int size = sizeOfFrame(elem, crashed);
         result += CodedOutputStream.computeTagSize(3);
         result += CodedOutputStream.computeRawVarint32Size(size);
         result += size;
      }

      return result;
   }

   /**
    * Body of the nested message in app-info field 5, whose only field holds apiKey.
    */
   private static int sizeOfField(ByteString apiKey) {
      return CodedOutputStream.computeBytesSize(1, apiKey);
   }

   /**
    * The two zero uint64 fields still cost 2 bytes each, a tag byte and a zero byte, because the
    * writer emits them explicitly. The value counts only when it is non-null.
    */
   private static int sizeOfNameAndValue(ByteString name, ByteString value) {
      int result = 0;
      result += CodedOutputStream.computeUInt64Size(1, 0L);
      result += CodedOutputStream.computeUInt64Size(2, 0L);
      result += CodedOutputStream.computeBytesSize(3, name);
      if(value != null) {
         result += CodedOutputStream.computeBytesSize(4, value);
      }

      return result;
   }

   /**
    * Field 1 is the fixed enum value 3 that writeIdentifiers writes, and both byte strings are
    * required.
    */
   private static int sizeOfIdentifiers(ByteString osVersion, ByteString buildVersion, boolean rooted) {
      int result = 0;
      result += CodedOutputStream.computeEnumSize(1, 3);
      result += CodedOutputStream.computeBytesSize(2, osVersion);
      result += CodedOutputStream.computeBytesSize(3, buildVersion);
      result += CodedOutputStream.computeBoolSize(4, rooted);
      return result;
   }

   /**
    * The parameter order differs from the field numbers: packageName is field 1, versionCode is
    * 2, versionName is 3, apiKey is nested under 5, and installUuid is 6. Fields 8 and 9 appear
    * only when unityVersion is non-null.
    */
   private static int sizeOfAppInfo(ByteString packageName, ByteString apiKey, ByteString versionCode, ByteString versionName, ByteString installUuid, int deliveryMechanism, ByteString unityVersion) {
      int result = 0;
      result += CodedOutputStream.computeBytesSize(1, packageName);
      result += CodedOutputStream.computeBytesSize(2, versionCode);
      result += CodedOutputStream.computeBytesSize(3, versionName);
      // The apiKey is wrapped twice. A 32-byte key gives an inner message of 1 + 1 + 32 = 34
      // bytes, and the tag and length of field 5 raise that to 36.
      int size = sizeOfField(apiKey);
      result += CodedOutputStream.computeTagSize(5);
      result += CodedOutputStream.computeRawVarint32Size(size);
      result += size;
      result += CodedOutputStream.computeBytesSize(6, installUuid);
      if(unityVersion != null) {
         result += CodedOutputStream.computeBytesSize(8, UNITY_NAME);
         result += CodedOutputStream.computeBytesSize(9, unityVersion);
      }

      // The delivery mechanism is always counted, after the optional Unity fields.
      result += CodedOutputStream.computeEnumSize(10, deliveryMechanism);
      return result;
   }

   /**
    * Recursive: the caller starts at depth 1, and causes nest under field 6 while depth is below
    * maxDepth. With maxDepth 8 and a chain of 10 throwables, 8 are nested. The 8th then finds 2
    * causes left, so it records 2 in field 7.
    */
   private static int sizeOfThrowable(ThrowableInfo throwable, int depth, int maxDepth) {
      int result = CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(throwable.className));
      String message = throwable.message;
      if(message != null) {
         result += CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(message));
      }

      // Frames inside a throwable are always sized with crashed set to true, as writeThrowable
      // writes them.
      for(StackTraceElement element : throwable.stackTrace) {
         int frameSize = sizeOfFrame(element, true);
         result += CodedOutputStream.computeTagSize(4);
         result += CodedOutputStream.computeRawVarint32Size(frameSize);
         result += frameSize;
      }

      ThrowableInfo cause = throwable.cause;
      if(cause != null) {
         if(depth < maxDepth) {
            int causeSize = sizeOfThrowable(cause, depth + 1, maxDepth);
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
    * otherStackTraces must hold at least as many traces as otherThreads has threads, aligned by
    * index. The throwable starts at depth 1 with maxCauseDepth as the cause limit.
    */
   private static int sizeOfCrashThreads(ThrowableInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxCauseDepth, ByteString packageName, ByteString buildId) {
      int result = 0;
      int size = sizeOfThread(thread, stackTrace, 4, true);
      result += CodedOutputStream.computeTagSize(1);
      result += CodedOutputStream.computeRawVarint32Size(size);
      result += size;
      int threadCount = otherThreads.length;

      for(int threadIndex = 0; threadIndex < threadCount; ++threadIndex) {
         int threadSize = sizeOfThread(otherThreads[threadIndex], otherStackTraces.get(threadIndex), 0, false);
         result += CodedOutputStream.computeTagSize(1);
         result += CodedOutputStream.computeRawVarint32Size(threadSize);
         result += threadSize;
      }

      // The top throwable is nested under field 2 and starts at depth 1.
      int other = sizeOfThrowable(throwable, 1, maxCauseDepth);
      result += CodedOutputStream.computeTagSize(2);
      result += CodedOutputStream.computeRawVarint32Size(other);
      result += other;
      // The constant header message is sized next, in the same position writeCrashThreads writes
      // it.
      other = sizeOfSessionHeader();
      result += CodedOutputStream.computeTagSize(3);
      result += CodedOutputStream.computeRawVarint32Size(other);
      result += other;
      // The package name and build id message comes last, as in writeCrashThreads.
      other = sizeOfNameAndValue(packageName, buildId);
      result += CodedOutputStream.computeTagSize(3);
      result += CodedOutputStream.computeRawVarint32Size(other);
      result += other;
      return result;
   }

   /**
    * The threads message goes under field 1 and each attribute under field 2. The field-3 flag
    * appears only when processInfo is given and is true for any importance other than
    * IMPORTANCE_FOREGROUND. Orientation in field 4 is always present. An empty attribute map adds
    * nothing, matching the writer's skip.
    */
   private static int sizeOfCrashEvent(ThrowableInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxCauseDepth, ByteString packageName, ByteString buildId, Map<String, String> attributes, ActivityManager.RunningAppProcessInfo processInfo, int orientation) {
      int threadsSize = sizeOfCrashThreads(throwable, thread, stackTrace, otherThreads, otherStackTraces, maxCauseDepth, packageName, buildId);
      int result = 0;
      result += CodedOutputStream.computeTagSize(1);
      result += CodedOutputStream.computeRawVarint32Size(threadsSize);
      result += threadsSize;
      if(attributes != null) {
         for(Map.Entry<String, String> entry : attributes.entrySet()) {
            int entrySize = sizeOfAttribute(entry.getKey(), entry.getValue());
            result += CodedOutputStream.computeTagSize(2);
            result += CodedOutputStream.computeRawVarint32Size(entrySize);
            result += entrySize;
         }
      }

      if(processInfo != null) {
         result += CodedOutputStream.computeBoolSize(3, processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
      }

      result += CodedOutputStream.computeUInt32Size(4, orientation);
      return result;
   }

   /**
    * Null stays null so that callers can leave out optional fields.
    */
   private static ByteString toBytesOrNull(String text) {
      return text == null?null:ByteString.copyFromUtf8(text);
   }

   /**
    * The tag is 3 when the frame sits in a thread and 4 when it sits in a throwable. The length
    * prefix comes from sizeOfFrame.
    */
   private static void writeFrame(CodedOutputStream out, int tag, StackTraceElement element, boolean crashed) throws IOException {
      out.writeTag(tag, 2);
      out.writeRawVarint32(sizeOfFrame(element, crashed));
      out.writeUInt64(1, element.isNativeMethod()?Math.max(element.getLineNumber(), 0):0L);
      out.writeBytes(2, ByteString.copyFromUtf8(element.getClassName() + "." + element.getMethodName()));
      if(element.getFileName() != null) {
         out.writeBytes(3, ByteString.copyFromUtf8(element.getFileName()));
      }

      if(!element.isNativeMethod() && element.getLineNumber() > 0) {
         out.writeUInt64(4, element.getLineNumber());
      }

      out.writeUInt32(5, crashed?4:0);
   }

   /**
    * Optional strings are converted once, so the size pass and the write pass see the same bytes.
    * A null model, manufacturer or modelClass leaves its field out.
    */
   public static void writeSessionEvent(CodedOutputStream out, int arch, String model, int processorCount, long totalRam, long diskSpace, boolean emulator, Map<DeviceIdentifiers.Type, String> identifiers, int state, String manufacturer, String modelClass) throws IOException {
      ByteString modelBytes = toBytesOrNull(model);
      ByteString modelClassBytes = toBytesOrNull(modelClass);
      ByteString manufacturerBytes = toBytesOrNull(manufacturer);
      out.writeTag(9, 2);
      out.writeRawVarint32(sizeOfSessionEvent(arch, modelBytes, processorCount, totalRam, diskSpace, emulator, identifiers, state, manufacturerBytes, modelClassBytes));
      out.writeEnum(3, arch);
      if(modelBytes != null) {
         out.writeBytes(4, modelBytes);
      }

      out.writeUInt32(5, processorCount);
      out.writeUInt64(6, totalRam);
      out.writeUInt64(7, diskSpace);
      out.writeBool(10, emulator);
      if(identifiers != null) {
         for(Map.Entry<DeviceIdentifiers.Type, String> entry : identifiers.entrySet()) {
            out.writeTag(11, 2);
            out.writeRawVarint32(sizeOfCustomAttribute(entry.getKey(), entry.getValue()));
            out.writeEnum(1, entry.getKey().protoIndex);
            out.writeBytes(2, ByteString.copyFromUtf8(entry.getValue()));
         }
      }

      out.writeUInt32(12, state);
      if(manufacturerBytes != null) {
         out.writeBytes(13, manufacturerBytes);
      }

      if(modelClassBytes != null) {
         out.writeBytes(14, modelClassBytes);
      }
   }

   /**
    * The log is read and then cleared before anything is encoded. Its content therefore belongs
    * only to this event, and it is gone even if encoding fails later. Hyphens are stripped from
    * buildId, so "ab-cd" becomes "abcd". The cause depth limit is 8.
    */
   public static void writeEvent(CodedOutputStream out, long timestamp, String type, ThrowableInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, Map<String, String> attributes, LogBuffer log, ActivityManager.RunningAppProcessInfo processInfo, int orientation, String packageName, String buildId, Float batteryLevel, int batteryVelocity, boolean proximityOn, long ramUsed, long diskUsed) throws IOException {
      ByteString packageNameBytes = ByteString.copyFromUtf8(packageName);
      // A null buildId becomes a null ByteString, so the build-id field is left out.
      ByteString buildIdBytes = buildId == null?null:ByteString.copyFromUtf8(buildId.replace("-", ""));
      ByteString logBytes = log.getLogAsBytes();
      if(logBytes == null) {
         // With no log bytes, the event carries no field 6.
         Logger.getLogger().log("CrashlyticsCore", "No log data to include with this event.");
      }

      log.clearLog();
      // The outer length is computed up front by sizeOfEvent, which walks the whole tree. Each
      // nested writer then recomputes its own size for its prefix.
      out.writeTag(10, 2);
      out.writeRawVarint32(sizeOfEvent(timestamp, type, throwable, thread, stackTrace, otherThreads, otherStackTraces, 8, attributes, processInfo, orientation, packageNameBytes, buildIdBytes, batteryLevel, batteryVelocity, proximityOn, ramUsed, diskUsed, logBytes));
      out.writeUInt64(1, timestamp);
      out.writeBytes(2, ByteString.copyFromUtf8(type));
      writeCrashEvent(out, throwable, thread, stackTrace, otherThreads, otherStackTraces, 8, packageNameBytes, buildIdBytes, attributes, processInfo, orientation);
      writeDeviceInfo(out, batteryLevel, batteryVelocity, proximityOn, orientation, ramUsed, diskUsed);
      writeLogData(out, logBytes);
   }

   /**
    * Device info is written under field 5 with the same optional battery level that
    * sizeOfDeviceInfo counts.
    */
   private static void writeDeviceInfo(CodedOutputStream out, Float batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long ramUsed, long diskUsed) throws IOException {
      out.writeTag(5, 2);
      out.writeRawVarint32(sizeOfDeviceInfo(batteryLevel, batteryVelocity, proximityOn, orientation, ramUsed, diskUsed));
      if(batteryLevel != null) {
         out.writeFloat(1, batteryLevel.floatValue());
      }

      out.writeSInt32(2, batteryVelocity);
      out.writeBool(3, proximityOn);
      out.writeUInt32(4, orientation);
      out.writeUInt64(5, ramUsed);
      out.writeUInt64(6, diskUsed);
   }

   /**
    * Writes fields 1–3 directly, with no enclosing tag or length. generator goes to field 1 and
    * sessionId to field 2.
    */
   public static void writeIdentity(CodedOutputStream out, String sessionId, String generator, long startedAt) throws IOException {
      out.writeBytes(1, ByteString.copyFromUtf8(generator));
      out.writeBytes(2, ByteString.copyFromUtf8(sessionId));
      out.writeUInt64(3, startedAt);
   }

   /**
    * Written under field 6 with its body size computed inline. A null id becomes an empty string
    * and is always written. Name and email appear only when non-null. For id "u1" alone the body
    * is 1 + 1 + 2 = 4 bytes, so the output is 6 bytes in all.
    */
   public static void writeKeyValue(CodedOutputStream out, String id, String name, String email) throws IOException {
      ByteString key = ByteString.copyFromUtf8(id == null?"":id);
      ByteString value = toBytesOrNull(name);
      ByteString emailBytes = toBytesOrNull(email);
      int result = 0;
      result += CodedOutputStream.computeBytesSize(1, key);
      if(name != null) {
         result += CodedOutputStream.computeBytesSize(2, value);
      }

      if(email != null) {
         result += CodedOutputStream.computeBytesSize(3, emailBytes);
      }

      out.writeTag(6, 2);
      out.writeRawVarint32(result);
      out.writeBytes(1, key);
      if(name != null) {
         out.writeBytes(2, value);
      }

      if(email != null) {
         out.writeBytes(3, emailBytes);
      }

   }

   /**
    * All strings except unityVersion are converted unconditionally. Field 5 is a nested message
    * whose only field 1 holds apiKey.
    */
   public static void writeAppInfo(CodedOutputStream out, String packageName, String apiKey, String versionCode, String versionName, String installUuid, int deliveryMechanism, String unityVersion) throws IOException {
      ByteString packageNameBytes = ByteString.copyFromUtf8(packageName);
      ByteString apiKeyBytes = ByteString.copyFromUtf8(apiKey);
      ByteString versionCodeBytes = ByteString.copyFromUtf8(versionCode);
      ByteString versionNameBytes = ByteString.copyFromUtf8(versionName);
      ByteString installUuidBytes = ByteString.copyFromUtf8(installUuid);
      ByteString unityVersionBytes;
      if(unityVersion != null) {
         unityVersionBytes = ByteString.copyFromUtf8(unityVersion);
      } else {
         unityVersionBytes = null;
      }

      // App info goes under field 7 with its length from sizeOfAppInfo.
      out.writeTag(7, 2);
      out.writeRawVarint32(sizeOfAppInfo(packageNameBytes, apiKeyBytes, versionCodeBytes, versionNameBytes, installUuidBytes, deliveryMechanism, unityVersionBytes));
      out.writeBytes(1, packageNameBytes);
      out.writeBytes(2, versionCodeBytes);
      out.writeBytes(3, versionNameBytes);
      // The nested apiKey message is written inline with its own tag and length.
      out.writeTag(5, 2);
      out.writeRawVarint32(sizeOfField(apiKeyBytes));
      out.writeBytes(1, apiKeyBytes);
      out.writeBytes(6, installUuidBytes);
      if(unityVersionBytes != null) {
         out.writeBytes(8, UNITY_NAME);
         out.writeBytes(9, unityVersionBytes);
      }

      out.writeEnum(10, deliveryMechanism);
   }

   /**
    * Identifiers go under field 8, with the fixed enum value 3 in field 1 as sizeOfIdentifiers
    * expects.
    */
   public static void writeIdentifiers(CodedOutputStream out, String osVersion, String buildVersion, boolean rooted) throws IOException {
      ByteString osVersionBytes = ByteString.copyFromUtf8(osVersion);
      ByteString buildVersionBytes = ByteString.copyFromUtf8(buildVersion);
      out.writeTag(8, 2);
      out.writeRawVarint32(sizeOfIdentifiers(osVersionBytes, buildVersionBytes, rooted));
      out.writeEnum(1, 3);
      out.writeBytes(2, osVersionBytes);
      out.writeBytes(3, buildVersionBytes);
      out.writeBool(4, rooted);
   }

   /**
    * importance lands in field 2, and crashed controls each frame's field 5.
    */
   private static void writeThread(CodedOutputStream out, Thread thread, StackTraceElement[] stackTrace, int importance, boolean crashed) throws IOException {
      // Each thread is always field 1 of the crash threads message.
      out.writeTag(1, 2);
      out.writeRawVarint32(sizeOfThread(thread, stackTrace, importance, crashed));
      out.writeBytes(1, ByteString.copyFromUtf8(thread.getName()));
      out.writeUInt32(2, importance);
      for(StackTraceElement elem : stackTrace) {
         writeFrame(out, 3, elem, crashed);
      }

   }

   /**
    * Each entry is its own field-2 message, and a null value is written as an empty string.
    * writeCrashEvent calls this only for a non-empty map.
    */
   private static void writeCustomAttributes(CodedOutputStream out, Map<String, String> attributes) throws IOException {
      for(Map.Entry<String, String> entry : attributes.entrySet()) {
         out.writeTag(2, 2);
         out.writeRawVarint32(sizeOfAttribute(entry.getKey(), entry.getValue()));
         out.writeBytes(1, ByteString.copyFromUtf8(entry.getKey()));
         String val = entry.getValue();
         if(val == null) {
            val = "";
         }

         out.writeBytes(2, ByteString.copyFromUtf8(val));
      }

   }

   /**
    * The log goes under field 6 with its bytes in field 1. Nothing is written when logBytes is
    * null.
    */
   private static void writeLogData(CodedOutputStream out, ByteString logBytes) throws IOException {
      if(logBytes != null) {
         out.writeTag(6, 2);
         out.writeRawVarint32(sizeOfLogData(logBytes));
         out.writeBytes(1, logBytes);
      }

   }

   /**
    * tag is this throwable's own tag: 2 at the top, 6 for a nested cause.
    */
   private static void writeThrowable(CodedOutputStream out, ThrowableInfo throwable, int depth, int maxDepth, int tag) throws IOException {
      out.writeTag(tag, 2);
      out.writeRawVarint32(sizeOfThrowable(throwable, depth, maxDepth));
      out.writeBytes(1, ByteString.copyFromUtf8(throwable.className));
      String message = throwable.message;
      if(message != null) {
         out.writeBytes(3, ByteString.copyFromUtf8(message));
      }

      int count = 0;
      for(StackTraceElement element : throwable.stackTrace) {
         writeFrame(out, 4, element, true);
      }

      ThrowableInfo cause = throwable.cause;
      if(cause != null) {
         if(depth < maxDepth) {
            writeThrowable(out, cause, depth + 1, maxDepth, 6);
         } else {
            // Counts the causes beyond the depth limit, the same way sizeOfThrowable does.
            while(cause != null) {
               cause = cause.cause;
               ++count;
            }

            out.writeUInt32(7, count);
         }
      }

   }

   /**
    * Writes the threads message in this order: the crashing thread with importance 4, the other
    * threads in index order with 0, the throwable under tag 2, the constant header under tag 3,
    * and then the package and build-id message under tag 4.
    */
   private static void writeCrashThreads(CodedOutputStream out, ThrowableInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxCauseDepth, ByteString packageName, ByteString buildId) throws IOException {
      out.writeTag(1, 2);
      out.writeRawVarint32(sizeOfCrashThreads(throwable, thread, stackTrace, otherThreads, otherStackTraces, maxCauseDepth, packageName, buildId));
      writeThread(out, thread, stackTrace, 4, true);
      int threadCount = otherThreads.length;

      for(int threadIndex = 0; threadIndex < threadCount; ++threadIndex) {
         writeThread(out, otherThreads[threadIndex], otherStackTraces.get(threadIndex), 0, false);
      }

      writeThrowable(out, throwable, 1, maxCauseDepth, 2);
      out.writeTag(3, 2);
      // These literal values must stay in step with sizeOfSessionHeader.
      out.writeRawVarint32(sizeOfSessionHeader());
      out.writeBytes(1, ZERO_VALUE);
      out.writeBytes(2, ZERO_VALUE);
      out.writeUInt64(3, 0L);
      out.writeTag(4, 2);
      out.writeRawVarint32(sizeOfNameAndValue(packageName, buildId));
      out.writeUInt64(1, 0L);
      out.writeUInt64(2, 0L);
      out.writeBytes(3, packageName);
      if(buildId != null) {
         out.writeBytes(4, buildId);
      }

   }

   /**
    * The crash event is written under field 3 with its length from sizeOfCrashEvent.
    */
   private static void writeCrashEvent(CodedOutputStream out, ThrowableInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxCauseDepth, ByteString packageName, ByteString buildId, Map<String, String> attributes, ActivityManager.RunningAppProcessInfo processInfo, int orientation) throws IOException {
      out.writeTag(3, 2);
      out.writeRawVarint32(sizeOfCrashEvent(throwable, thread, stackTrace, otherThreads, otherStackTraces, maxCauseDepth, packageName, buildId, attributes, processInfo, orientation));
      writeCrashThreads(out, throwable, thread, stackTrace, otherThreads, otherStackTraces, maxCauseDepth, packageName, buildId);
      // An empty map writes nothing, and sizeOfCrashEvent adds nothing for it either.
      if(attributes != null && !attributes.isEmpty()) {
         writeCustomAttributes(out, attributes);
      }

      if(processInfo != null) {
         out.writeBool(3, processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
      }

      out.writeUInt32(4, orientation);
   }

   private static int sizeOfLogData(ByteString logBytes) {
      return CodedOutputStream.computeBytesSize(1, logBytes);
   }
}
